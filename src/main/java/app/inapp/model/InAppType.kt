package app.inapp.model

/** The payload of an in-app: a full window or a banner. */
sealed class InAppType(val inAppId: String)

class WindowInApp(inAppId: String) : InAppType(inAppId)

class BannerInApp(inAppId: String) : InAppType(inAppId)
