// Stand-in for the Glide disk cache interface: files stored and found by key.
package app.diskcache

import app.cachewrite.CacheWriter
import app.keys.CacheKey
import java.io.File

interface DiskCache {
    fun put(key: CacheKey, writer: CacheWriter)

    fun get(key: CacheKey): File?
}
