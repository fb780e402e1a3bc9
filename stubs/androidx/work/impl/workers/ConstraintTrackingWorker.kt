// Stand-in for WorkManager's constraint-tracking worker: the state its set-up (DispatchRunnable type 1) works on.
package androidx.work.impl.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkSpec
import androidx.work.WorkerParameters
import constraints.ConstraintListening
import futures.SettableFuture

class ConstraintTrackingWorker(@JvmField val appContext: Context, @JvmField val workerParams: WorkerParameters) : ConstraintListening.Listener {
    @JvmField val workerParameters: WorkerParameters = workerParams

    /** Lock for [areConstraintsUnmet]. */
    @JvmField val lock = Any()

    /** Set once the constraints were reported unmet. */
    @JvmField @Volatile var areConstraintsUnmet = false

    /** This worker's outcome. */
    @JvmField val future = SettableFuture<Any?>()

    /** The delegate worker. */
    @JvmField @Volatile var delegate: ListenableWorker? = null

    override fun onConstraintsStateChanged(spec: WorkSpec, met: Boolean) {
        if (!met) synchronized(lock) { areConstraintsUnmet = true }
    }
}
