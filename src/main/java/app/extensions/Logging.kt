/*
 * Lets any object log through AppLogger, passing itself as the message's source.
 */
package app.extensions

import app.logging.AppLogger

fun Any.logDebug(message: String) = AppLogger.debug(this, message)

fun Any.logInfo(message: String) = AppLogger.info(this, message)

fun Any.logWarning(message: String, throwable: Throwable? = null) = AppLogger.warn(this, message, throwable)
