package app.core

/** Receives the message of a failed check. */
fun interface Reporter {
    fun report(message: String)
}
