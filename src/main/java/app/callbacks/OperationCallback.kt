package app.callbacks

/** Receives the server's answer to an operation, or the error text. */
fun interface OperationCallback {
    fun onResult(text: String)
}
