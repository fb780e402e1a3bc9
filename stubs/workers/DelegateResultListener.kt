// Stand-in for WorkManager's constraint-tracking worker's listener on its delegate's future (kind 0): hands the
// delegate's outcome on to the worker's own future, or a retry once the constraints were reported unmet.
package workers

import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import work.RetryResult

class DelegateResultListener(
    private val worker: ConstraintTrackingWorker,
    val kind: Int,
    private val delegate: ListenableFuture<*>
) : Runnable {
    override fun run() {
        synchronized(worker.lock) {
            if (worker.areConstraintsUnmet) worker.future.set(RetryResult())
            else try {
                worker.future.set(delegate.get())
            } catch (e: ExecutionException) {
                worker.future.setException(e.cause ?: e)
            } catch (e: CancellationException) {
                worker.future.cancel(false)
            }
        }
    }
}
