// Stand-in for WorkManager's worker factory: builds a worker by class name through its (Context, WorkerParameters)
// constructor; null when that is not possible.
package androidx.work

import android.content.Context

open class WorkerFactory {
    open fun createWorker(context: Context, className: String, params: WorkerParameters): ListenableWorker? = try {
        Class.forName(className).asSubclass(ListenableWorker::class.java)
            .getConstructor(Context::class.java, WorkerParameters::class.java).newInstance(context, params)
    } catch (e: Exception) {
        null
    }
}
