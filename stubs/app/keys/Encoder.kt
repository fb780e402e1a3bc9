// Stand-in for Glide's encoder: writes data to a file, true on success.
package app.keys

import java.io.File

fun interface Encoder {
    fun encode(data: Any?, file: File, options: EncodeOptions): Boolean
}
