// Stand-in for n_2 of the Flutter engine: a message codec.
package gh

import java.nio.ByteBuffer

interface n_2 {
    fun encode(message: Any?): ByteBuffer?

    fun decode(message: ByteBuffer?): Any?
}
