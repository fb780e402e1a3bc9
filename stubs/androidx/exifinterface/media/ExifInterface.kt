// Stand-in for ExifInterface of AndroidX ExifInterface, handing the parsing to the framework's android.media.ExifInterface.
package androidx.exifinterface.media

import java.io.InputStream
import java.nio.ByteOrder

class ExifInterface(input: InputStream) {
    private val exif = android.media.ExifInterface(input)

    /** The order values are read in; the framework hands them over already decoded. */
    val exifByteOrder: ByteOrder = ByteOrder.BIG_ENDIAN

    /** The tag's value, or null when the image has no such tag. */
    fun getExifAttribute(tag: String): ExifAttribute? = exif.getAttribute(tag)?.let(::ExifAttribute)

    class ExifAttribute(private val value: String) {
        /** The value as a number; NumberFormatException when it is none. */
        fun getIntValue(order: ByteOrder): Int = value.trim().toInt()
    }
}
