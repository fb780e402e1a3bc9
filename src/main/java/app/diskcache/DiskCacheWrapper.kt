/*
 * Holds five untyped fields that each method casts to the types it needs. This lets the class
 * serve as a locked disk-cache front end, a keyed timer registry on a handler, an hourly event
 * batcher and a preferences timestamp resetter. Which methods can run depends on how the fields
 * were filled, since a method whose casts do not match them fails with ClassCastException. On the
 * disk path, put or get calls openCache, and put holds a per-key WriteLock so that two puts for
 * one key run one at a time.
 */
package app.diskcache

import android.util.Log
import app.cachewrite.CacheWriter
import app.cachewrite.SafeKeys
import app.cachewrite.WriteLocker
import app.keys.CacheKey
import app.keys.EncodeOptions
import app.keys.Encoder
import app.lru.LruDiskStore
import app.measurement.MeasurementFlags
import app.measurement.MeasurementService
import app.measurement.PrefsStore
import app.tasks.DelayedTask
import app.tokens.WorkToken
import app.work.HandlerExecutor
import com.bumptech.glide.manager.DiskCacheEditor
import com.google.android.gms.internal.measurement.MeasurementEvent
import java.io.File
import java.io.IOException

class DiskCacheWrapper : DiskCache {
    var maxSize: Long = 0
    var keyGenerator: Any? = null
    var directory: Any? = null
    var writeLocker: Any? = null
    var diskCache: Any? = null

    constructor(service: MeasurementService) {
        diskCache = service
    }

    constructor()

    /**
     * Uses the same writeLocker monitor as startTimer, and cancels callbacks only if the token
     * still had a pending task in the map.
     */
    fun removeTimer(token: WorkToken) {
        val runnable = synchronized(writeLocker!!) {
            (diskCache as LinkedHashMap<Any?, Any?>).remove(token) as Runnable?
        }
        if (runnable != null) {
            (keyGenerator as HandlerExecutor).handler.removeCallbacks(runnable)
        }
    }

    /**
     * Synchronized so that concurrent callers open the LruDiskStore once; later calls return the
     * stored instance.
     */
    @Synchronized
    @Throws(IOException::class)
    fun openCache(): LruDiskStore {
        if (diskCache as LruDiskStore? == null) {
            diskCache = LruDiskStore.open(directory as File, maxSize)
        }
        return diskCache as LruDiskStore
    }

    /**
     * Registers the task under its token before posting it, with maxSize used as the delay in
     * milliseconds, so that removeTimer can find and cancel it.
     */
    fun startTimer(token: WorkToken) {
        val task = DelayedTask(this, 7, token)
        synchronized(writeLocker!!) {
            (diskCache as LinkedHashMap<Any?, Any?>).put(token, task)
        }
        val scheduler = keyGenerator as HandlerExecutor
        val delay = maxSize
        scheduler.handler.postDelayed(task, delay)
    }

    override fun put(key: CacheKey, writer: CacheWriter) {
        val cacheKey = (keyGenerator as SafeKeys).keyFor(key)
        val locker = writeLocker as WriteLocker
        // Looks up the key's WriteLock, reusing a pooled one or creating one when none is present,
        // and counts this caller as a holder before locking it outside the locker monitor.
        var writeLock: WriteLock? = null
        synchronized(locker) {
            writeLock = locker.locks[cacheKey]
            if (writeLock == null) {
                val pool = locker.pool
                synchronized(pool.queue) {
                    writeLock = pool.queue.poll()
                }
                if (writeLock == null) {
                    writeLock = WriteLock()
                }
                locker.locks[cacheKey] = writeLock!!
            }
            writeLock!!.holders++
        }
        writeLock!!.lock.lock()
        try {
            if (Log.isLoggable("DiskLruCacheWrapper", Log.VERBOSE)) {
                Log.v("DiskLruCacheWrapper", "Put: Obtained: $cacheKey for for Key: $key")
            }
            val editor: DiskCacheEditor = try {
                val cache = openCache()
                if (cache.get(cacheKey) != null) return

                // A null editor means another edit of this key is open; the IllegalStateException
                // is not caught below, and the finally block still releases the key.
                val createdEditor = cache.edit(cacheKey)
                    ?: throw IllegalStateException("Had two simultaneous puts for: $cacheKey")
                try {
                    val targetFile = createdEditor.valueFile()
                    // Commits only if the encoder reports success; any throw aborts an uncommitted
                    // edit and is rethrown.
                    if ((writer.encoder as Encoder).encode(writer.data, targetFile, writer.options as EncodeOptions)) {
                        LruDiskStore.completeEdit(createdEditor.store as LruDiskStore, createdEditor, true)
                        createdEditor.committed = true
                    }
                } catch (e: Throwable) {
                    if (!createdEditor.committed) {
                        try {
                            createdEditor.abort()
                        } catch (ignored: IOException) {
                        }
                    }
                    throw e
                }
                if (createdEditor.committed) return
                createdEditor
            } catch (e: IOException) {
                if (Log.isLoggable("DiskLruCacheWrapper", Log.WARN)) {
                    Log.w("DiskLruCacheWrapper", "Unable to put to disk cache", e)
                }
                return
            }
            try {
                editor.abort()
            } catch (e: IOException) {
            }
        } finally {
            (writeLocker as WriteLocker).release(cacheKey)
        }
    }

    /**
     * Builds one batch in which writeLocker holds the events, directory holds their times and
     * maxSize holds their summed size. Returns false when the event is from another hour, when the
     * size total would reach maxBatchSize, or when the event fills the batch to maxBatchCount, in
     * which case it is still added.
     */
    fun addEvent(time: Long, event: MeasurementEvent): Boolean {
        if (writeLocker as ArrayList<*>? == null) {
            writeLocker = ArrayList<Any?>()
        }
        if (directory as ArrayList<*>? == null) {
            directory = ArrayList<Any?>()
        }
        // The first event fixes the bucket; later events are accepted only if time() / 3,600,000
        // matches, e.g. 7,200,000 and 10,799,999 both give 2.
        if ((writeLocker as ArrayList<*>).isEmpty()
            || ((writeLocker as ArrayList<*>)[0] as MeasurementEvent).time() / 1000L / 60L / 60L == event.time() / 1000L / 60L / 60L
        ) {
            // maxSize serves as the running total of size() over accepted events.
            val total = maxSize + event.size()
            val service = diskCache as MeasurementService
            // With this flag on, the size limit is skipped for the first event, so one oversized
            // event still starts a batch; with it off, even the first event is checked.
            if (service.config().isEnabled(null, MeasurementFlags.batchLimitCheck)) {
                if (!(writeLocker as ArrayList<*>).isEmpty()) {
                    service.config()
                    if (total >= Math.max(0, MeasurementFlags.maxBatchSize.get(null))) {
                        return false
                    }
                }
            } else {
                service.config()
                if (total >= Math.max(0, MeasurementFlags.maxBatchSize.get(null))) {
                    return false
                }
            }
            maxSize = total
            (writeLocker as ArrayList<Any?>).add(event)
            (directory as ArrayList<Any?>).add(time)
            val size = (writeLocker as ArrayList<*>).size
            service.config()
            // The event is already stored here, so with maxBatchCount 3 the first two calls return
            // true, and the third adds its event but returns false.
            if (size < Math.max(1, MeasurementFlags.maxBatchCount.get(null))) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first file of a cached entry, or null on a miss or when the cache cannot be
     * read.
     */
    override fun get(key: CacheKey): File? {
        val cacheKey = (keyGenerator as SafeKeys).keyFor(key)
        if (Log.isLoggable("DiskLruCacheWrapper", Log.VERBOSE)) {
            Log.v("DiskLruCacheWrapper", "Get: Obtained: $cacheKey for for Key: $key")
        }
        try {
            val snapshot = openCache().get(cacheKey)
            if (snapshot != null) {
                return snapshot.files[0]
            }
        } catch (e: IOException) {
            if (Log.isLoggable("DiskLruCacheWrapper", Log.WARN)) {
                Log.w("DiskLruCacheWrapper", "Unable to get from disk cache", e)
            }
        }
        return null
    }

    /**
     * Reads directory, writeLocker and keyGenerator as preference keys. The first two are removed
     * and the third is set to the current time, all in one apply, which writes asynchronously.
     */
    fun resetTimestamp() {
        val store = diskCache as PrefsStore
        store.checkState()
        val currentTimeMillis = System.currentTimeMillis()
        val editor = store.preferences().edit()
        editor.remove(directory as String?)
        editor.remove(writeLocker as String?)
        editor.putLong(keyGenerator as String?, currentTimeMillis)
        editor.apply()
    }
}
