package app.logging

/** A log sink handed to the push services; [AppLogger] is the one implementation. */
interface Logger
