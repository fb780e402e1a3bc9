package app.logging

/** The SDK's name for the one logger. */
typealias SdkLogger = AppLogger
