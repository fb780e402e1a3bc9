/*
 * Exposes the channel id held by PushServiceHolder, read once when the config is created.
 */
package app.push

import app.logging.Logger
import app.pushbase.ServiceHandler

class PushConfig(logger: Logger) : ServiceHandler() {
    val channelId: String = PushServiceHolder.channelId
}
