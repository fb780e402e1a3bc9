package inapp

/** Controls an in-app on screen. */
open class InAppController(private val onDismiss: () -> Unit) {
    fun dismiss() = onDismiss()
}
