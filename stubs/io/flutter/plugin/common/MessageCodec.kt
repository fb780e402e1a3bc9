// Stand-in for MessageCodec of the Flutter engine: a message codec.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec {
    fun encode(message: Any?): ByteBuffer?

    fun decode(message: ByteBuffer?): Any?
}
