// Stand-in for BasicMessageChannel of the Flutter engine: a message channel, decoding each message for its handler
// and encoding the reply.
package io.flutter.plugin.common

class BasicMessageChannel(private val messenger: BinaryMessenger, private val name: String, private val codec: MessageCodec, private val taskQueue: Any?) {
    fun interface Handler {
        fun onMessage(message: Any?, reply: (Any?) -> Unit)
    }

    /** Sets the channel's handler; null clears it. */
    fun setMessageHandler(handler: Handler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.Handler { message, reply -> h.onMessage(codec.decode(message)) { reply.reply(codec.encode(it)) } }
        })
    }
}
