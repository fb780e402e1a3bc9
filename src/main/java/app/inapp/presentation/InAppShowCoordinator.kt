package app.inapp.presentation

import app.events.InAppEventManager
import app.inapp.model.InAppType
import java.util.concurrent.CopyOnWriteArrayList

/** Decides which in-apps the SDK's events show, and hands clicks and dismissals to the app. */
class InAppShowCoordinator(
    val presenter: InAppPresenterImpl,
    val eventManager: InAppEventManager,
) {
    /** The in-apps offered on each event. */
    val inApps = CopyOnWriteArrayList<InAppType>()

    var onClick: (InAppType, String, String) -> Unit = { _, _, _ -> }
    var onDismiss: (InAppType) -> Unit = {}
}
