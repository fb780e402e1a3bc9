// Stand-in for h_2 of AndroidX ExifInterface, handing the parsing to the framework's android.media.ExifInterface.
package i1

import android.media.ExifInterface
import java.io.InputStream
import java.nio.ByteOrder

class h_2(input: InputStream) {
    private val exif = ExifInterface(input)

    /** The order values are read in; the framework hands them over already decoded. */
    val g: ByteOrder = ByteOrder.BIG_ENDIAN

    /** The tag's value, or null when the image has no such tag. */
    fun c(tag: String): Attribute? = exif.getAttribute(tag)?.let(::Attribute)

    class Attribute(private val value: String) {
        /** The value as a number; NumberFormatException when it is none. */
        fun h(order: ByteOrder): Int = value.trim().toInt()
    }
}
