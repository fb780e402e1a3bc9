// Stand-in for Glide's per-key write lock: the lock and the count of threads sharing it.
package app.diskcache

import java.util.concurrent.locks.ReentrantLock

class WriteLock {
    val lock = ReentrantLock()
    var holders = 0
}
