// Stand-in for emoji2's metadata reader: finds the emoji metadata, the "Emji" entry of the font's "meta" table.
package androidx.emoji2.text

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

object MetadataListReader {
    private fun tag(s: String) = s.fold(0) { acc, c -> (acc shl 8) or c.code }

    /**
     * This returns the raw slice of the Emji entry, while emoji2's reader parses it into a
     * MetadataList.
     */
    @JvmStatic
    fun read(font: ByteBuffer): Any {
        val b = font.duplicate().order(ByteOrder.BIG_ENDIAN)
        val tables = b.getShort(4).toInt() and 0xFFFF
        for (t in 0 until tables) {
            val record = 12 + 16 * t
            if (b.getInt(record) != tag("meta")) continue
            val meta = b.getInt(record + 8)
            for (m in 0 until b.getInt(meta + 12)) {
                val map = meta + 16 + 12 * m
                if (b.getInt(map) != tag("Emji")) continue
                val start = meta + b.getInt(map + 4)
                b.limit(start + b.getInt(map + 8)).position(start)
                return b.slice()
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
