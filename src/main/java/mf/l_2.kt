package mf

import app.logging.AppLogger
import v6.b_2

/** Log lines of a receiver, written by the one logger. */
object l_2 {
    @JvmStatic
    fun p(receiver: b_2, message: String, throwable: Throwable?) = AppLogger.error(receiver, message, throwable)

    @JvmStatic
    fun q(receiver: b_2, message: String) = AppLogger.info(receiver, message)

    @JvmStatic
    fun r(receiver: b_2, message: String, throwable: Throwable?) = AppLogger.warn(receiver, message, throwable)
}
