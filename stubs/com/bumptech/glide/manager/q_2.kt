// Stand-in for q_2 of the Glide library: an open edit of a disk-cache entry.
package com.bumptech.glide.manager

import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.File

class q_2(val e: Any?, val editor: DiskLruCache.Editor) {
    /** Set once the edit is committed. */
    var b = false

    /** The entry's value file. */
    fun g(): File = editor.getFile(0)

    /** Aborts the edit. */
    fun b() = editor.abort()
}
