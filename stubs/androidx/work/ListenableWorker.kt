// Stand-in for WorkManager's worker base class: a unit of work that reports its outcome through a future.
package androidx.work

import android.content.Context
import com.google.common.util.concurrent.ListenableFuture

abstract class ListenableWorker(val context: Context, val params: WorkerParameters) {
    abstract fun startWork(): ListenableFuture<*>
}
