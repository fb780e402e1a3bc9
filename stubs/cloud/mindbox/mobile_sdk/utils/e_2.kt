// Stand-in for e_2 of the push SDK's utilities: safe-run helpers that log a failure and go on.
package cloud.mindbox.mobile_sdk.utils

import app.flow.SdkCore
import app.logging.AppLogger
import kotlinx.coroutines.CancellationException

object e_2 {
    val a: e_2 get() = this

    /** Runs [block]; a failure is logged and gives [default]. */
    inline fun <T> b(default: T, block: () -> T): T = try {
        block()
    } catch (throwable: Throwable) {
        AppLogger.error(SdkCore, "Mindbox caught unhandled error", throwable)
        default
    }

    /** Runs the suspending [block]; a failure is logged and handed to [fallback], a cancellation goes on. */
    suspend fun <T> d(block: suspend () -> T, fallback: (Throwable) -> T): T = try {
        block()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Throwable) {
        AppLogger.error(SdkCore, "Mindbox caught unhandled error", throwable)
        fallback(throwable)
    }
}
