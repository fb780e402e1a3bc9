package app.inapp.model

import app.inapp.presentation.InAppCallback

/** An in-app with its click and dismiss callbacks. */
class InAppTypeWrapper(
    val inAppType: InAppType,
    val onAction: InAppCallback,
    val onDismiss: InAppCallback,
)
