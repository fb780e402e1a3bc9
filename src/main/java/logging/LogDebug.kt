package logging

import app.logging.AppLogger

/** Writes a debug line through the one logger, tagged with the receiver. */
fun Any.logDebug(message: String) = AppLogger.debug(this, message)
