package app.inapp.presentation

import android.app.Activity
import app.extensions.logDebug
import app.inapp.model.InAppType
import app.inapp.model.InAppTypeWrapper
import inapp.InAppController
import java.util.LinkedList
import kotlinx.coroutines.flow.MutableSharedFlow

/** Shows in-apps on the current activity, one at a time; the queued ones follow. */
class InAppPresenterImpl {
    var activity: Activity? = null
        set(value) {
            field = value
            if (value != null && currentView == null) showNext()
        }
    var currentView: InAppView? = null
    var pendingView: Any? = null
    val queue = LinkedList<InAppTypeWrapper>()

    /** Each in-app shown; the last is replayed to the loop that records it, which may start after the show. */
    val shown = MutableSharedFlow<InAppType>(replay = 1, extraBufferCapacity = 16)

    fun show(wrapper: InAppTypeWrapper, fromQueue: Boolean) {
        val activity = activity ?: return
        logDebug("Showing in-app ${wrapper.inAppType.inAppId}${if (fromQueue) " from the queue" else ""}")
        currentView = InAppView(activity, wrapper, InAppController(::dismiss))
        shown.tryEmit(wrapper.inAppType)
    }

    /** Removes the in-app on screen, tells its dismiss callback, and shows the next queued one. */
    fun dismiss() {
        val view = currentView ?: return
        view.remove()
        currentView = null
        view.currentWrapper().onDismiss()
        showNext()
    }

    private fun showNext() {
        if (activity != null) queue.poll()?.let { show(it, true) }
    }
}
