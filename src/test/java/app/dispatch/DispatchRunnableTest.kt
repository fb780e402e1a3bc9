/*
 * Exercises DispatchRunnable, whose run chooses what to do to its target from the int it was built
 * with. Each test builds a target, runs DispatchRunnables with one number over it and asserts on
 * the target's state afterwards; numbers whose effect is a single call or flag share a test. The
 * tracking-worker tests share the application's WorkManager: worker() stores a work spec in its
 * database, and the tests set which constraints its trackers report as satisfied before and after
 * starting workers. AppContainer's callback maps are static and are emptied by the actions that
 * use them.
 */
package app.dispatch

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.FontsContract
import androidx.activity.PendingActionHolder
import androidx.activity.r
import androidx.emoji2.text.FontRequestMetadataLoader
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkSpec
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.flow.AppContainer
import app.inapp.EmptyPreferencesCorruptionHandler
import com.google.common.util.concurrent.ListenableFuture
import core.PendingRelease
import core.RefreshJob
import core.Session
import counting.PendingCounter
import deferral.DeferredQueue
import engine.EngineHolder
import engine.EngineLoader
import futures.SettableFuture
import io.appmetrica.analytics.impl.e2_2
import io.appmetrica.analytics.impl.e_2
import io.appmetrica.analytics.impl.i1_2
import io.appmetrica.analytics.impl.n0_2
import io.flutter.embedding.engine.FlutterJNI
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import messaging.BindRequest
import messaging.DataHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import pending.PendingItem
import prefs.PersistentQueue
import schedulers.TaskScheduler
import status.OwnerStatus
import tracking.ElapsedTimeTracker
import tracking.TrackerState
import ui.ToggleController
import work.FailureResult
import work.RetryResult

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DispatchRunnableTest {
    /**
     * Read on each access, so it follows the application Robolectric sets up for the current test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val workManager get() = WorkManager.getInstance(app)

    /**
     * A delegate that finishes only when the test sets its result, so the test controls when and
     * how the delegated work completes.
     */
    class Delegate(c: Context, p: WorkerParameters) : ListenableWorker(c, p) {
        val result = SettableFuture<Any?>()
        override fun startWork(): ListenableFuture<*> = result
    }

    /**
     * A delegate whose startWork throws, which drives the tracking worker's failure path.
     */
    class ThrowingDelegate(c: Context, p: WorkerParameters) : ListenableWorker(c, p) {
        override fun startWork(): ListenableFuture<*> = throw IllegalStateException("boom")
    }

    /** A worker delegating to [className], with a work spec needing [constraints] unless they are null. */
    private fun worker(className: String?, constraints: Set<String>? = emptySet()): ConstraintTrackingWorker {
        val id = UUID.randomUUID()
        // With null constraints no work spec is stored, and the tracking worker then fails (see
        // the null case below).
        if (constraints != null) workManager.database.workSpecDao().insertWorkSpec(WorkSpec(id.toString(), constraints))
        // The delegate class name is stored under the argument key the tracking worker reads. A
        // null name is stored as is, which drives the no-delegate case.
        val data = Data(mapOf("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME" to className))
        // This executor runs each task at once on the calling thread.
        return ConstraintTrackingWorker(app, WorkerParameters(id, data, WorkerFactory(), Executor { it.run() }))
    }

    private fun started(className: String?, constraints: Set<String>? = emptySet()) =
        worker(className, constraints).also { DispatchRunnable(it, 1).run() }

    @Test
    fun eventCollectorSendsTheReleasedEventOnceThenReleasesItsListeners() {
        val collector = EventCollector()
        val times = mutableListOf<Any?>()
        repeat(2) {
            collector.listeners.add(object : EventCollector.Listener {
                override fun onPlayerReleased(time: Any?) { times += time }
            })
        }
        // Action 0 passes the release time to every listener and then clears the list, so two
        // listeners give two calls and an empty list.
        DispatchRunnable(collector, 0).run()
        assertEquals(2, times.size)
        assertTrue(collector.listeners.isEmpty())
    }

    @Test
    fun constraintTrackingWorkerStartsItsDelegateAndListensForConstraints() {
        // Network is marked satisfied before the start, so this worker's constraints are met and
        // its delegate is started.
        workManager.trackers.satisfied.value = setOf("network")
        val done = started(Delegate::class.java.name, setOf("network"))
        (done.delegate as Delegate).result.set("done")
        // The delegate's result becomes the tracking worker's own result.
        assertEquals("done", done.future.value)

        val unmetLater = started(Delegate::class.java.name, setOf("network"))
        // Dropping network after the start makes the tracker report the constraints as unmet. The
        // loop polls up to 500 × 10 ms = 5 s for that change to arrive.
        workManager.trackers.satisfied.value = emptySet()
        for (i in 0 until 500) if (!unmetLater.areConstraintsUnmet) Thread.sleep(10)
        assertTrue(unmetLater.areConstraintsUnmet)
        (unmetLater.delegate as Delegate).result.set("late")
        // Once the constraints have turned unmet, the delegate's later result is replaced by a
        // retry.
        assertEquals(RetryResult(), unmetLater.future.value)
        // The first worker's outcome cancelled its listening, so the change did not reach it.
        runBlocking(workManager.taskExecutor.dispatcher) {}
        assertFalse(done.areConstraintsUnmet)
    }

    @Test
    fun constraintTrackingWorkerFailsWithoutDelegateOrWorkSpecAndRetriesWhenUnmet() {
        workManager.trackers.satisfied.value = emptySet()
        // A null or unknown delegate class, a missing work spec and a throwing delegate each lead
        // to failure. A constraint that is not satisfied (charging) leads to a retry instead.
        assertEquals(FailureResult(), started(null).future.value)
        assertEquals(FailureResult(), started("no.such.Worker").future.value)
        assertEquals(FailureResult(), started(Delegate::class.java.name, null).future.value)
        assertEquals(RetryResult(), started(Delegate::class.java.name, setOf("charging")).future.value)
        assertEquals(FailureResult(), started(ThrowingDelegate::class.java.name).future.value)
        // With areConstraintsUnmet already true the result is a retry, even though this delegate
        // would throw.
        val unmet = worker(ThrowingDelegate::class.java.name).apply { areConstraintsUnmet = true }
        DispatchRunnable(unmet, 1).run()
        assertEquals(RetryResult(), unmet.future.value)
        // A future cancelled before run leaves the delegate null, so no delegate was created.
        val cancelled = worker(Delegate::class.java.name).apply { future.cancel(false) }
        DispatchRunnable(cancelled, 1).run()
        assertNull(cancelled.delegate)
    }

    @Test
    fun oneLineActionsReachTheirTargets() {
        val job = Job()
        DispatchRunnable(job, 2).run()
        // Action 2 cancels the job.
        assertTrue(job.isCancelled)
        val toggle = ToggleController()
        DispatchRunnable(toggle, 3).run()
        // Action 3 switches the toggle off.
        assertFalse(toggle.isActive)
        var runs = 0
        val holder = PendingActionHolder { runs++ }
        // Action 5 runs the held action and clears it, so the second run finds nothing and adds no
        // second call.
        repeat(2) { DispatchRunnable(holder, 5).run() }
        assertNull(holder.action)
        val activityPart = r()
        DispatchRunnable(activityPart, 6).run()
        // Action 6 calls the target once.
        assertEquals(1, activityPart.calls)
        DispatchRunnable(RefreshJob { runs++ }, 11).run()
        DispatchRunnable(object : EmptyPreferencesCorruptionHandler() { override fun handle() { runs++ } }, 17).run()
        // runs = 1 from action 5 + 1 from action 11 + 1 from action 17 = 3.
        assertEquals(3, runs)
        val thread = HandlerThread("dispatch-test").apply { start() }
        // Action 28 makes the thread finish. join waits up to 5000 ms, and isAlive confirms that
        // the thread ended.
        DispatchRunnable(thread, 28).run()
        thread.join(5000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun engineAndAnalyticsCallsReachTheirTargets() {
        val jni = FlutterJNI()
        // Action 4 reaches the JNI object through the holder and its loader, and the count shows a
        // single font manager prefetch.
        DispatchRunnable(EngineHolder(EngineLoader(jni)), 4).run()
        assertEquals(1, jni.fontManagerPrefetches)
        val e = e_2(); val e2 = e2_2(); val i1 = i1_2(); val n0 = n0_2(); val view = io.flutter.plugin.platform.r()
        // arrayCalls is a shared counter, so it is read before the runs and the check expects one
        // more than that value.
        val arrayCalls = i1_2.arrayCalls
        DispatchRunnable(e, 21).run(); DispatchRunnable(e2, 22).run(); DispatchRunnable(i1, 23).run()
        // Action 24 takes a plain array as its target.
        DispatchRunnable(arrayOf<Any?>("x"), 24).run(); DispatchRunnable(n0, 25).run(); DispatchRunnable(view, 26).run()
        // Actions 21, 22, 23 and 25 each call their own target exactly once.
        assertEquals(listOf(1, 1, 1, arrayCalls + 1, 1), listOf(e.calls, e2.calls, i1.calls, i1_2.arrayCalls, n0.calls))
        // Action 26 leaves the target's last value false.
        assertEquals(false, view.last)
    }

    @Test
    fun emojiMetadataLoadingReportsLoadedOrFailure() {
        // A font whose one table, "meta", maps "Emji" to the bytes 1..4.
        val font = java.io.File(app.filesDir, "emoji.ttf")
        font.writeBytes(java.nio.ByteBuffer.allocate(60).putInt(0x10000).putShort(1).putShort(0).putInt(0)
            .put("meta".toByteArray()).putInt(0).putInt(28).putInt(32)
            .putInt(1).putInt(0).putInt(0).putInt(1).put("Emji".toByteArray()).putInt(28).putInt(4)
            .put(byteArrayOf(1, 2, 3, 4)).array())
        val loaded = mutableListOf<DataHolder?>()
        // A FontInfo with result code 0 points at the written file. Action 7 reads its metadata
        // and passes it to onLoaded.
        val good = FontRequestMetadataLoader(app) { FontsContract.FontInfo(Uri.fromFile(font), 0, null, 400, false, 0) }
        good.callback = object : FontRequestMetadataLoader.Callback {
            override fun onLoaded(metadata: DataHolder?) { loaded += metadata }
            // onFailed throws, so any failure while loading the good font fails the test.
            override fun onFailed(t: Throwable) { throw AssertionError(t) }
        }
        DispatchRunnable(good, 7).run()
        val bytes = loaded.single()!!.metadata as java.nio.ByteBuffer
        assertEquals(listOf<Byte>(1, 2, 3, 4), List(bytes.remaining()) { bytes.get(it) })
        var fetches = 0
        val loader = FontRequestMetadataLoader(app) { fetches++; FontsContract.FontInfo(Uri.EMPTY, 0, null, 400, false, 1) }
        // With no callback set, action 7 does not fetch at all, so fetches stays 0.
        DispatchRunnable(loader, 7).run()
        assertEquals(0, fetches)
        val failures = mutableListOf<Throwable>()
        loader.callback = object : FontRequestMetadataLoader.Callback {
            override fun onLoaded(metadata: DataHolder?) { throw AssertionError("loaded") }
            override fun onFailed(t: Throwable) { failures += t }
        }
        // With a callback set, the fetch returns result code 1. That code is reported through
        // onFailed in the message, and the callback is then cleared.
        DispatchRunnable(loader, 7).run()
        assertEquals("fetchFonts result is not OK. (1)", failures.single().message)
        assertNull(loader.callback)
    }

    @Test
    fun lifecycleSendsPauseThenStopAsTheCountersAllow() {
        val events = mutableListOf<Lifecycle.Event>()
        fun owner(started: Int, resumed: Int) = ProcessLifecycleOwner().apply {
            startedCounter = started; resumedCounter = resumed
            // The observer added to the registry records every lifecycle event that is dispatched.
            registry.observers.add { events += it }
            // Action 8 sends ON_PAUSE when the resumed counter is 0, then ON_STOP when the started
            // counter is also 0. The two flags record what was sent.
            DispatchRunnable(this, 8).run()
        }
        val idle = owner(0, 0)
        assertEquals(listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), events)
        assertTrue(idle.pauseSent && idle.stopSent)
        events.clear()
        // Both counters are 1, so nothing is sent.
        owner(1, 1)
        assertEquals(emptyList<Lifecycle.Event>(), events)
        // Started but not resumed gives a pause only, so stopSent stays false.
        val started = owner(1, 0)
        assertEquals(listOf(Lifecycle.Event.ON_PAUSE), events)
        assertFalse(started.stopSent)
    }

    @Test
    fun elapsedTimeTrackerExpiresAfterFiveMinutes() {
        val state = TrackerState()
        val tracker = ElapsedTimeTracker(ElapsedTimeTracker.Owner(state), 299_999)
        // Action 9 expires the owner once elapsedMs reaches 300,000 ms (five minutes). At 299,999
        // the state and the elapsed time are left as they are.
        DispatchRunnable(tracker, 9).run()
        assertFalse(state.expired)
        assertEquals(299_999L, tracker.elapsedMs)
        tracker.elapsedMs = 300_000
        DispatchRunnable(tracker, 9).run()
        assertTrue(state.expired)
        // Expiry also resets elapsedMs to 0.
        assertEquals(0L, tracker.elapsedMs)
    }

    @Test
    fun pendingReleaseFinishesOnlyForALiveOwnerAndAlwaysClearsPending() {
        var finished = 0
        // Only the live owner, neither closed nor cancelled, gets finish; the closed, cancelled
        // and null handles do not. Action 10 clears pending in all four cases.
        for (status in listOf(OwnerStatus(), OwnerStatus(closed = true), OwnerStatus(cancelled = true), null)) {
            val handle = status?.let { s -> object : PendingRelease.Handle {
                override val owner = s
                override fun finish() { finished++ }
            } }
            val release = PendingRelease(handle, "pending")
            DispatchRunnable(release, 10).run()
            assertNull(release.pending)
        }
        assertEquals(1, finished)
    }

    @Test
    fun sessionPostsOnItsExecutorAndHolderTaskIsEnqueued() {
        val looper = shadowOf(Looper.getMainLooper())
        // Action 12 posts to the manager's main-looper handler instead of running inline, so the
        // looper has work queued until it is idled.
        DispatchRunnable(Session(Session.Manager(Handler(Looper.getMainLooper()))), 12).run()
        assertFalse(looper.isIdle)
        looper.idle()
        val queued = mutableListOf<Runnable>()
        // The TaskScheduler's executor is a lambda that collects each task instead of running it.
        val holder = DataHolder(null, null, TaskScheduler { queued += it })
        // With action 99, the holder is wrapped in a TaskRunnable and enqueued on its scheduler.
        DispatchRunnable(holder, 99).run()
        assertSame(holder, (queued.single() as TaskRunnable).target)
    }

    @Test
    fun deferredQueueRunsItemsUntilARequestIsActive() {
        val queue = DeferredQueue()
        val ran = mutableListOf<String>()
        queue.pending.addAll(listOf(PendingItem { ran += "A" }, PendingItem { ran += "B"; queue.activeRequest = "req" }, PendingItem { ran += "C" }))
        // Action 13 runs the pending items in order until activeRequest becomes non-null. B sets
        // it, so C is left in the queue.
        DispatchRunnable(queue, 13).run()
        assertEquals(listOf("A", "B"), ran)
        assertEquals(1, queue.pending.size)
        queue.activeRequest = null
        val failing = PendingItem { throw IllegalStateException() }
        queue.pending.add(0, failing)
        // The exception from a failing item passes through run, and the item stays at the head: an
        // item leaves the queue only after it runs without error.
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(queue, 13).run() }
        assertSame(failing, queue.pending[0])
    }

    @Test
    fun valueAndDeviceUuidCallbacksAreCalledOnceAndRemoved() {
        val got = mutableListOf<String?>()
        AppContainer.valueCallbacks["a"] = { got += it }
        AppContainer.valueCallbacks["b"] = { got += it }
        // Every registered value callback gets "v" and then all are removed. With an empty map, a
        // later callback gets null.
        DispatchRunnable(linkedMapOf("k" to "v", "k2" to "w"), 14).run()
        assertEquals(listOf("v", "v"), got)
        assertTrue(AppContainer.valueCallbacks.isEmpty())
        AppContainer.valueCallbacks["c"] = { got += it }
        DispatchRunnable(emptyMap<String, String>(), 14).run()
        assertEquals(listOf("v", "v", null), got)
        AppContainer.deviceUuidCallbacks["d"] = { got += "uuid $it" }
        // Action 15 calls each device-uuid callback with the id and removes it, so the second run
        // adds nothing: 2 + 1 + 1 = 4 entries.
        repeat(2) { DispatchRunnable("id-1", 15).run() }
        assertEquals("uuid id-1", got.last())
        assertEquals(4, got.size)
        assertTrue(AppContainer.deviceUuidCallbacks.isEmpty())
    }

    @Test
    fun activityNotFinishingIsRecreated() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val first = controller.get()
        // Action 16 recreates an activity that is not finishing, so after idling the controller
        // holds a new instance. A finishing activity is left as it is.
        DispatchRunnable(first, 16).run()
        shadowOf(Looper.getMainLooper()).idle()
        val second = controller.get()
        assertNotSame(first, second)
        second.finish()
        DispatchRunnable(second, 16).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(second, controller.get())
    }

    @Test
    fun persistentQueueIsSavedWithATrailingSeparatorPerItem() {
        val prefs = app.getSharedPreferences("queue", Context.MODE_PRIVATE)
        val queue = PersistentQueue(prefs, "items", ",")
        queue.items += listOf("a", "b")
        // Action 18 saves each item followed by the separator, so a and b give "a,b,". An empty
        // list is saved as an empty string rather than removed.
        DispatchRunnable(queue, 18).run()
        assertEquals("a,b,", prefs.getString("items", null))
        queue.items.clear()
        DispatchRunnable(queue, 18).run()
        assertEquals("", prefs.getString("items", null))
    }

    @Test
    fun serviceTimeoutIsLoggedAndCompletesTheRequest() {
        val request = BindRequest(Intent("test.ACTION"))
        // Action 19 completes the bind request with null and logs a timeout message that names the
        // intent's action.
        DispatchRunnable(request, 19).run()
        assertTrue(request.result.isCompleted)
        assertNull(runBlocking { request.result.await() })
        assertEquals("Service took too long to process intent: test.ACTION finishing.",
            ShadowLog.getLogsForTag("FirebaseMessaging").single().msg)
    }

    @Test
    fun pendingCounterReachesZeroOnceAndRecordsUnderflow() {
        var reached = 0
        fun counter(n: Long) = object : PendingCounter(n) { override fun onCountReached() { reached++ } }
        val c = counter(2)
        // Each run of action 20 decrements the counter. From 2, the first run leaves 1 and the
        // second reaches 0, calling onCountReached once.
        DispatchRunnable(c, 20).run()
        assertEquals(0, reached)
        DispatchRunnable(c, 20).run()
        assertEquals(1, reached)
        // A run at zero stores an IllegalStateException in error instead of calling onCountReached
        // again.
        DispatchRunnable(c, 20).run()
        assertTrue(c.error is IllegalStateException)
        assertEquals(1, reached)
        val closed = counter(1).apply { this.closed = true }
        // A closed counter ignores the run, so its count stays 1 and reached does not change.
        DispatchRunnable(closed, 20).run()
        assertEquals(1L, closed.pendingCount)
        assertEquals(1, reached)
    }
}
