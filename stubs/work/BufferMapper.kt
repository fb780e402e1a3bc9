// Stand-in for the support library's helper that maps a content file into memory; null when it cannot be read.
package work

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

object BufferMapper {
    fun mapUri(uri: Uri, context: Context): MappedByteBuffer? = try {
        context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
            FileInputStream(pfd.fileDescriptor).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
        }
    } catch (e: IOException) {
        null
    }
}
