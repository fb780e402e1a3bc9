// Stand-in for WorkManager's settable future: completed once with a value, a failure or a cancellation; listeners run
// on their executor when it completes (at once if it already has).
package futures

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SettableFuture<V> : ListenableFuture<V> {
    private class Failure(val cause: Throwable)

    private val done = CountDownLatch(1)
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    /** The value, a [Cancellation], or a failure; null while not done. */
    @Volatile var value: Any? = null
        private set

    fun set(v: V): Boolean = complete(v)

    fun setException(t: Throwable): Boolean = complete(Failure(t))

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = complete(Cancellation(mayInterruptIfRunning))

    private fun complete(outcome: Any?): Boolean {
        val toRun = synchronized(listeners) {
            if (done.count == 0L) return false
            value = outcome
            done.countDown()
            listeners.toList().also { listeners.clear() }
        }
        toRun.forEach { (r, e) -> e.execute(r) }
        return true
    }

    override fun addListener(listener: Runnable, executor: Executor) {
        synchronized(listeners) { if (done.count != 0L) { listeners.add(listener to executor); return } }
        executor.execute(listener)
    }

    override fun isCancelled() = value is Cancellation

    override fun isDone() = done.count == 0L

    override fun get(): V {
        done.await()
        return outcome()
    }

    override fun get(timeout: Long, unit: TimeUnit): V {
        if (!done.await(timeout, unit)) throw TimeoutException()
        return outcome()
    }

    @Suppress("UNCHECKED_CAST")
    private fun outcome(): V = when (val v = value) {
        is Cancellation -> throw CancellationException()
        is Failure -> throw ExecutionException(v.cause)
        else -> v as V
    }
}
