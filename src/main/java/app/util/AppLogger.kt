package app.util

/** The utilities' name for the one logger, app.logging.AppLogger. */
typealias AppLogger = app.logging.AppLogger
