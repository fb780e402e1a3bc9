package app.push

import app.pushbase.ServiceHandler

/** The app's push service: provider of tokens and owner of the notification channel. */
object PushServiceHolder : ServiceHandler() {
    @Volatile
    var channelId: String = "push_default_channel"
}
