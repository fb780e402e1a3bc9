// Stand-in for the push SDK's utilities' safe-run helpers: they log a failure and go on.
package cloud.mindbox.mobile_sdk.utils

import app.flow.SdkCore
import app.logging.AppLogger
import kotlinx.coroutines.CancellationException

object LoggingExceptionHandler {
    val instance: LoggingExceptionHandler get() = this

    /** Runs [block]; a failure is logged and gives [default]. */
    inline fun <T> runOrDefault(default: T, block: () -> T): T = try {
        block()
    } catch (throwable: Throwable) {
        AppLogger.error(SdkCore, "Mindbox caught unhandled error", throwable)
        default
    }

    /** Runs the suspending [block]; a failure is logged and handed to [fallback], a cancellation goes on. */
    suspend fun <T> runSuspendingOrElse(block: suspend () -> T, fallback: (Throwable) -> T): T = try {
        block()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Throwable) {
        AppLogger.error(SdkCore, "Mindbox caught unhandled error", throwable)
        fallback(throwable)
    }
}
