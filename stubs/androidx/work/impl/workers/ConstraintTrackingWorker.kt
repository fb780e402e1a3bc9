// Stand-in for WorkManager's constraint-tracking worker: the state its set-up (DispatchRunnable type 1) works on.
package androidx.work.impl.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkSpec
import androidx.work.WorkerParameters
import constraints.ConstraintListening
import futures.SettableFuture

class ConstraintTrackingWorker(@JvmField val a: Context, @JvmField val b: WorkerParameters) : ConstraintListening.Listener {
    @JvmField val e: WorkerParameters = b

    /** Lock for [g]. */
    @JvmField val f = Any()

    /** Set once the constraints were reported unmet. */
    @JvmField @Volatile var g = false

    /** This worker's outcome. */
    @JvmField val h = SettableFuture<Any?>()

    /** The delegate worker. */
    @JvmField @Volatile var i: ListenableWorker? = null

    override fun onConstraintsStateChanged(spec: WorkSpec, met: Boolean) {
        if (!met) synchronized(f) { g = true }
    }
}
