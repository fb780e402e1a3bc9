// Stand-in for Glide's cache key: its identity is the id string.
package app.keys

data class CacheKey(val id: String)
