package app.logging

/** Log lines of a receiver, written by the one logger. */
object LoggableLogger {
    @JvmStatic
    fun error(receiver: Loggable, message: String, throwable: Throwable?) = AppLogger.error(receiver, message, throwable)

    @JvmStatic
    fun info(receiver: Loggable, message: String) = AppLogger.info(receiver, message)

    @JvmStatic
    fun warn(receiver: Loggable, message: String, throwable: Throwable?) = AppLogger.warn(receiver, message, throwable)
}
