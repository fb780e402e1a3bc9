// Stand-in for the Glide library's disk-cache editor: an open edit of a disk-cache entry in its store.
package com.bumptech.glide.manager

import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.File

class DiskCacheEditor(val store: Any?, val editor: DiskLruCache.Editor) {
    /** Set once the edit is committed. */
    var committed = false

    /** The entry's value file. */
    fun valueFile(): File = editor.getFile(0)

    /** Aborts the edit. */
    fun abort() = editor.abort()
}
