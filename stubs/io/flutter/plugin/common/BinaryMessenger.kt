// Stand-in for BinaryMessenger of the Flutter engine: a binary messenger, here delivering messages in process to the
// handler set for the channel.
package io.flutter.plugin.common

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class BinaryMessenger {
    fun interface Handler {
        fun onMessage(message: ByteBuffer?, reply: Reply)
    }

    fun interface Reply {
        fun reply(message: ByteBuffer?)
    }

    private val handlers = ConcurrentHashMap<String, Handler>()

    fun setMessageHandler(channel: String, handler: Handler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** A channel without handler replies null. */
    fun send(channel: String, message: ByteBuffer?, reply: Reply?) {
        val handler = handlers[channel]
        if (handler == null) reply?.reply(null) else handler.onMessage(message, reply ?: Reply { })
    }
}
