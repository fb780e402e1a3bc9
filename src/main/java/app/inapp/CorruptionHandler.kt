package app.inapp

/** Handles a store whose file cannot be read. */
interface CorruptionHandler
