package app.logging

/** Error lines, written by the one logger. */
object ErrorLogger {
    @JvmStatic
    fun error(parent: Any, message: String, throwable: Throwable?) = AppLogger.error(parent, message, throwable)
}
