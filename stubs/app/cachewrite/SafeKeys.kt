// Stand-in for Glide's safe key generator: a cache key as lowercase SHA-256 hex, usable as a file name.
package app.cachewrite

import app.keys.CacheKey
import java.security.MessageDigest

class SafeKeys {
    fun keyFor(key: CacheKey): String =
        MessageDigest.getInstance("SHA-256").digest(key.id.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
