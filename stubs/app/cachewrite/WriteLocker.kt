// Stand-in for Glide's disk-cache write locker: per-key locks, reused through a small pool.
package app.cachewrite

import app.diskcache.WriteLock
import java.util.ArrayDeque
import java.util.Queue

class WriteLocker {
    val locks: MutableMap<String, WriteLock> = HashMap()
    val pool = Pool()

    class Pool {
        val queue: Queue<WriteLock> = ArrayDeque()
    }

    /** Drops one holder of the key's lock; the last one returns the lock to the pool. Then unlocks it. */
    fun release(key: String) {
        val writeLock: WriteLock
        synchronized(this) {
            writeLock = checkNotNull(locks[key]) { "No lock held for key: $key" }
            check(writeLock.holders >= 1) { "Lock for $key has no holders" }
            writeLock.holders--
            if (writeLock.holders == 0) {
                locks.remove(key)
                synchronized(pool.queue) {
                    if (pool.queue.size < 10) pool.queue.offer(writeLock)
                }
            }
        }
        writeLock.lock.unlock()
    }
}
