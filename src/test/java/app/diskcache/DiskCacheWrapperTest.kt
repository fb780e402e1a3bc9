/*
 * Tests DiskCacheWrapper in four roles, each configured by putting different kinds of values into
 * the same fields (maxSize, directory, keyGenerator, writeLocker, diskCache). The roles are a file
 * cache keyed by CacheKey, an event batch, a table of timers and a preference time stamper. Each
 * test builds its own instance. The After hook resets the shared measurement flags that the batch
 * test changes.
 */
package app.diskcache

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.cachewrite.*
import app.keys.*
import app.measurement.*
import app.tokens.WorkToken
import app.work.HandlerExecutor
import com.google.android.gms.internal.measurement.MeasurementEvent
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiskCacheWrapperTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * An encoder that writes its data as text and reports success by returning true.
     */
    private val hello = Encoder { data, file, _ -> file.writeText(data as String); true }

    /**
     * By default each cache gets a new temporary folder and a limit of 1 shl 20 = 1,048,576 bytes.
     */
    private fun cache(dir: File = tmp.newFolder()) = DiskCacheWrapper().apply {
        maxSize = 1L shl 20; directory = dir; keyGenerator = SafeKeys(); writeLocker = WriteLocker()
    }

    private fun DiskCacheWrapper.put(id: String, encoder: Encoder) = put(CacheKey(id), CacheWriter(encoder, "hello", EncodeOptions()))

    private fun DiskCacheWrapper.get(id: String) = get(CacheKey(id))

    @After
    fun resetFlags() {
        // MeasurementFlags are shared across tests, so the values changed in
        // addEventBatchesOneHour are put back after every test.
        MeasurementFlags.batchLimitCheck.value = false
        MeasurementFlags.maxBatchCount.value = 1000
    }

    @Test
    fun putThenGetRoundTrips() {
        val cache = cache()
        assertNull(cache.get("a"))
        cache.put("a", hello)
        assertEquals("hello", cache.get("a")!!.readText())
        // A second put under an existing key must not call the encoder; if it did, fail() would
        // throw.
        cache.put("a") { _, _, _ -> fail(); true }
        assertEquals("hello", cache.get("a")!!.readText())
        val locker = cache.writeLocker as WriteLocker
        // After the puts finish, no key holds a lock and the lock pool holds one entry.
        assertTrue(locker.locks.isEmpty())
        assertEquals(1, locker.pool.queue.size)
    }

    @Test
    fun failedPutLeavesNoEntry() {
        val cache = cache()
        // An encoder that returns false leaves the key absent, even though it wrote a file.
        cache.put("false") { _, file, _ -> file.writeText("x"); false }
        assertNull(cache.get("false"))
        val boom = IllegalStateException()
        // The encoder's exception passes through put unchanged, and no lock stays held afterwards.
        assertSame(boom, assertThrows(IllegalStateException::class.java) { cache.put("throws") { _, _, _ -> throw boom } })
        assertNull(cache.get("throws"))
        assertTrue((cache.writeLocker as WriteLocker).locks.isEmpty())
        // A regular file used as the cache directory cannot be opened. put then stores nothing,
        // and get returns null instead of throwing.
        val unopenable = cache(tmp.newFile())
        unopenable.put("a", hello)
        assertNull(unopenable.get("a"))
    }

    @Test
    fun addEventBatchesOneHour() {
        val maxSize = MeasurementFlags.maxBatchSize.get(null)
        fun newBatch() = DiskCacheWrapper(MeasurementService())
        val batch = newBatch()
        // The first event opens the batch at 7,200,000. The window is one hour, so 10,799,999 fits
        // and 10,800,000 (7,200,000 + 3,600,000) is refused.
        assertTrue(batch.addEvent(1, MeasurementEvent(7_200_000, 10)))
        assertTrue(batch.addEvent(2, MeasurementEvent(10_799_999, 10)))
        assertFalse(batch.addEvent(3, MeasurementEvent(10_800_000, 10)))
        // Sizes 10 + 10 + (maxSize - 20) would reach maxSize exactly, which is refused.
        assertFalse(batch.addEvent(4, MeasurementEvent(7_200_000, maxSize - 20)))
        MeasurementFlags.maxBatchCount.value = 3
        // With the count limit at 3, event 5 still joins the batch (directory lists it), but
        // addEvent returns false to mark the batch full.
        assertFalse(batch.addEvent(5, MeasurementEvent(7_200_000, 1)))
        assertEquals(listOf(1L, 2L, 5L), batch.directory)
        // In this role directory holds the event ids and maxSize the summed size: 10 + 10 + 1 =
        // 21.
        assertEquals(21L, batch.maxSize)
        // On an empty batch, a single event of maxSize is refused unless batchLimitCheck is on.
        // With the check on, that event is taken and the next one is refused.
        assertFalse(newBatch().addEvent(6, MeasurementEvent(0, maxSize)))
        MeasurementFlags.batchLimitCheck.value = true
        val oversized = newBatch()
        assertTrue(oversized.addEvent(6, MeasurementEvent(0, maxSize)))
        assertFalse(oversized.addEvent(7, MeasurementEvent(0, 1)))
    }

    @Test
    fun startTimerUnlessRemoved() {
        val stopped = mutableListOf<WorkToken>()
        // In the timer role, keyGenerator posts to the main looper, diskCache maps started tokens,
        // maxSize is the delay in ms and directory is the callback run when a timer fires.
        val timer = DiskCacheWrapper().apply {
            keyGenerator = HandlerExecutor(Handler(Looper.getMainLooper()))
            writeLocker = Any()
            diskCache = LinkedHashMap<Any?, Any?>()
            maxSize = 1000
            directory = { token: WorkToken -> stopped += token }
        }
        val (kept, removed) = WorkToken() to WorkToken()
        timer.startTimer(kept)
        timer.startTimer(removed)
        timer.removeTimer(removed)
        // Removing a token that was never started changes nothing, so only kept stays in the map.
        timer.removeTimer(WorkToken())
        assertEquals(setOf(kept), (timer.diskCache as Map<*, *>).keys)
        val looper = shadowOf(Looper.getMainLooper())
        // Nothing fires before the 1000 ms delay has passed. Idling beyond it runs the callback
        // for kept only, since removed was taken out first.
        looper.idleFor(999, MILLISECONDS)
        assertTrue(stopped.isEmpty())
        looper.idleFor(10_000, MILLISECONDS)
        assertEquals(listOf(kept), stopped)
    }

    @Test
    fun resetTimestampStamps() {
        val store = PrefsStore(RuntimeEnvironment.getApplication()).apply { checkState() }
        val prefs = store.preferences()
        prefs.edit().putString("k1", "a").putString("k2", "b").putString("k4", "c").commit()
        val before = System.currentTimeMillis()
        // In this role directory and writeLocker name keys to delete and keyGenerator names the
        // key stamped with the current time. k4 is left alone, so k3 and k4 remain.
        DiskCacheWrapper().apply { diskCache = store; directory = "k1"; writeLocker = "k2"; keyGenerator = "k3" }.resetTimestamp()
        assertEquals(setOf("k3", "k4"), prefs.all.keys)
        assertTrue(prefs.getLong("k3", 0) in before..System.currentTimeMillis())
    }
}
