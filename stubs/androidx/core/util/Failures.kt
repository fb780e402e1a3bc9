// Stand-in for an AndroidX helper: the failure to throw, carrying the message.
package androidx.core.util

object Failures {
    fun withMessage(error: Throwable, message: String): Throwable = IllegalStateException(message, error)
}
