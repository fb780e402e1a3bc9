// Stand-in for x_2 of the Flutter engine: a message channel, decoding each message for its handler and encoding
// the reply.
package ge

import gh.f_2
import gh.n_2

class x_2(private val messenger: f_2, private val name: String, private val codec: n_2, private val taskQueue: Any?) {
    fun interface Handler {
        fun onMessage(message: Any?, reply: (Any?) -> Unit)
    }

    /** Sets the channel's handler; null clears it. */
    fun y(handler: Handler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            f_2.Handler { message, reply -> h.onMessage(codec.decode(message)) { reply.reply(codec.encode(it)) } }
        })
    }
}
