package inapp

/** An in-app controller with the listener of its dismissal and the body that holds its result. */
class ResultController(
    val dismissListener: DismissListener,
    val resultBody: ResultBody,
    onDismiss: () -> Unit,
) : InAppController(onDismiss) {
    fun interface DismissListener {
        fun onDismissed(result: Any?)
    }

    class ResultBody(val data: Any?)
}
