// Stand-in for StandardMessageCodec of the Flutter engine. Kind 1: the standard codec's values (null, booleans, numbers,
// strings, lists, maps), carried here by Java serialization.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

class StandardMessageCodec(private val kind: Int) : MessageCodec {
    override fun encode(message: Any?): ByteBuffer? {
        if (message == null) return null
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decode(message: ByteBuffer?): Any? {
        if (message == null || !message.hasRemaining()) return null
        val bytes = ByteArray(message.remaining()).also { message.get(it) }
        return ObjectInputStream(bytes.inputStream()).use { it.readObject() }
    }
}
