// Stand-in for Glide's disk-cache writer: what to encode into the entry and how.
package app.cachewrite

class CacheWriter(val encoder: Any?, val data: Any?, val options: Any?)
