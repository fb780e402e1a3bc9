// Stand-in for Glide's disk LRU cache, handing the work to the disklrucache library (one file per entry).
package app.lru

import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.manager.DiskCacheEditor
import java.io.File

class LruDiskStore private constructor(private val cache: DiskLruCache) {
    class Snapshot(val files: Array<File>)

    fun get(key: String): Snapshot? = cache.get(key)?.let { Snapshot(arrayOf(it.getFile(0))) }

    /** Null while the key is being edited elsewhere. */
    fun edit(key: String): DiskCacheEditor? = cache.edit(key)?.let { DiskCacheEditor(this, it) }

    companion object {
        @JvmStatic
        fun open(directory: File, maxSize: Long) = LruDiskStore(DiskLruCache.open(directory, 1, 1, maxSize))

        @JvmStatic
        fun completeEdit(store: LruDiskStore, editor: DiskCacheEditor, success: Boolean) {
            if (success) editor.editor.commit() else editor.editor.abort()
        }
    }
}
