package v6

import app.logging.AppLogger

/** Error lines, written by the one logger. */
object e_2 {
    @JvmStatic
    fun d(parent: Any, message: String, throwable: Throwable?) = AppLogger.error(parent, message, throwable)
}
