package app.inapp.presentation

import app.extensions.logDebug
import app.inapp.model.InAppType

/** Reports a click (url, payload) or the dismissal of [inAppType] to the coordinator. */
class InAppCallback(
    private val coordinator: InAppShowCoordinator,
    private val inAppType: InAppType,
) : (String, String) -> Unit, () -> Unit {
    override fun invoke(url: String, payload: String) {
        logDebug("In-app ${inAppType.inAppId} clicked")
        coordinator.onClick(inAppType, url, payload)
    }

    override fun invoke() {
        logDebug("In-app ${inAppType.inAppId} dismissed")
        coordinator.onDismiss(inAppType)
    }
}
