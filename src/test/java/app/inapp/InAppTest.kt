/*
 * Tests in-app message display, click handling, flow filtering and a DataStore-backed preference
 * store, mostly by running TaskCoroutine with an integer that picks the task kind. A coordinator
 * joins a presenter bound to a freshly set-up activity with an event manager. Tests then read
 * which in-app is shown, queued or dismissed. The three preference stores are delegated properties
 * on Context that share one IO scope. That scope is cancelled at the end of
 * preferenceStoreWritesReadsAndRecovers.
 */
package app.inapp

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.preferencesOf
import app.datastore.DataStoreDelegate
import app.datastore.NoOpContextLambda
import app.di.DependencyContainer
import app.events.InAppEventManager
import app.flow.ClickHandler
import app.flow.SdkCore
import app.inapp.model.BannerInApp
import app.inapp.model.InAppType
import app.inapp.model.WindowInApp
import app.inapp.presentation.InAppPresenterImpl
import app.inapp.presentation.InAppShowCoordinator
import app.logging.AppLogger
import app.logging.LogLevel
import app.prefs.PreferenceKeys
import app.prefs.StoredValue
import app.serialization.JsonModule
import cloud.mindbox.mobile_sdk.models.EventType
import cloud.mindbox.mobile_sdk.models.SdkEvent
import cloud.mindbox.mobile_sdk.models.InAppConfig
import com.bumptech.glide.FileHelpers
import inapp.ClickCallback
import inapp.InAppController
import inapp.InAppMessageView
import inapp.ResultController
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import model.InAppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InAppTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One IO scope serves the three stores and the follower collector in the preference test.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * These stores get no corruption handler, so reading the corrupt "broken" file must throw
     * CorruptionException.
     */
    private val Context.prefs by DataStoreDelegate("prefs", null, NoOpContextLambda.EMPTY, scope)
    private val Context.broken by DataStoreDelegate("broken", null, NoOpContextLambda.EMPTY, scope)
    /**
     * Counts calls of the mended store's corruption handler. The test expects exactly one call.
     */
    private var handled = 0
    /**
     * With this handler, a corrupt "mended" file reads back as empty preferences instead of
     * throwing.
     */
    private val Context.mended by DataStoreDelegate(
        "mended", object : EmptyPreferencesCorruptionHandler() { override fun handle() { handled++ } }, NoOpContextLambda.EMPTY, scope,
    )

    private fun coordinator() = InAppShowCoordinator(
        InAppPresenterImpl().apply { activity = Robolectric.buildActivity(Activity::class.java).setup().get() },
        InAppEventManager(),
    )

    /**
     * Returns null when nothing is shown.
     */
    private fun shownId(c: InAppShowCoordinator) = c.presenter.currentView?.currentWrapper()?.inAppType?.inAppId

    /**
     * Feeds each value through a FilteringCollector of the given kind into a list. runBlocking
     * passes any exception the filter throws on to the caller.
     */
    private fun collect(kind: Int, vararg values: Any?): List<Any?> = mutableListOf<Any?>().also { out ->
        runBlocking { values.forEach { FilteringCollector(FlowCollector { v -> out += v }, kind).emit(it) } }
    }

    @Test
    fun showsOrQueuesInApps() = runBlocking {
        val c = coordinator()
        val dismissed = mutableListOf<String>()
        c.onDismiss = { dismissed += it.inAppId }
        // Kind 6 asks the coordinator to show the given in-app.
        val show: suspend (InAppType) -> Any? = { TaskCoroutine(6, c, it).run(null) }
        show(WindowInApp("a"))
        assertEquals("a", shownId(c))
        // A banner arriving while window "a" is shown neither replaces it nor joins the queue.
        show(BannerInApp("b"))
        assertEquals("a", shownId(c))
        assertTrue(c.presenter.queue.isEmpty())
        val content = c.presenter.activity!!.findViewById<ViewGroup>(android.R.id.content)!!
        // The newest child of the content view is the shown message. Clicking it must close it and
        // report "a" as dismissed.
        content.getChildAt(content.childCount - 1).performClick()
        assertNull(c.presenter.currentView)
        assertEquals(listOf("a"), dismissed)
        // With a pending view set, later requests are held back. Only window "b" ends up queued;
        // the banner is not queued, and "c" is not queued once setInAppShown has run.
        c.presenter.pendingView = Any()
        show(BannerInApp("b"))
        show(WindowInApp("b"))
        c.eventManager.repository.setInAppShown()
        show(WindowInApp("c"))
        assertEquals(listOf("b"), c.presenter.queue.map { it.inAppType.inAppId })

        val loops = coordinator().apply { inApps += WindowInApp("x") }
        // The Unconfined dispatcher handles each emitted event inline, so the asserts after
        // tryEmit already see the result.
        val inAppScope = CoroutineScope(Dispatchers.Unconfined + Job())
        // Kind 7 starts listening for events on the given scope for the coordinator holding window
        // "x".
        TaskCoroutine(7, null, loops).run(inAppScope)
        loops.eventManager.events.tryEmit(SdkEvent.TrackedEvent("Inapp.Show", EventType.AppVisit))
        // A tracked "Inapp.Show" event must not show anything.
        assertNull(loops.presenter.currentView)
        loops.eventManager.events.tryEmit(SdkEvent.TrackedEvent("Visit", EventType.AppVisit))
        // A "Visit" event shows "x" and marks an in-app as shown in the repository.
        assertEquals("x", shownId(loops))
        assertTrue(loops.eventManager.repository.isInAppShown())
        inAppScope.cancel()
    }

    @Test
    fun closeClicksDismiss() {
        val view = View(context)
        var clicked: View? = null
        // Kind 0 calls the callback with the clicked view and then removes its own listener.
        view.setOnClickListener(ClickHandler(view, ClickCallback { clicked = it }, 0))
        assertTrue(view.performClick())
        assertSame(view, clicked)
        assertFalse(view.hasOnClickListeners())

        val order = mutableListOf<Any?>()
        val message = InAppMessageView(context)
        // The result controller sends its body to the first lambda and then calls the dismiss
        // lambda, giving "ok" before "dismiss".
        val result = ResultController({ order += it }, ResultController.ResultBody(InAppData("ok"))) { order += "dismiss" }
        ClickHandler(message, result, 1).onClick(message)
        ClickHandler(message, InAppController { order += "closed" }, 2).onClick(message)
        assertEquals(listOf("ok", "dismiss", "closed"), order)
    }

    @Test
    fun filtersStatesPreferencesAndEvents() {
        // Kind 0 unwraps state values: Data passes its value, ReadException rethrows its cause,
        // and the uninitialised and null-final states throw IllegalStateException.
        assertEquals(listOf("v"), collect(0, Data("v", 1)))
        val error = assertThrows(IOException::class.java) { collect(0, ReadException(IOException("unreadable"), 1)) }
        assertEquals("unreadable", error.message)
        assertThrows(IllegalStateException::class.java) { collect(0, UnInitialized) }
        assertThrows(IllegalStateException::class.java) { collect(0, Final(null)) }
        val stored = preferencesOf(PreferenceKeys.VALUE to "x")
        // Kind 1 maps preferences to StoredValue, and a missing key gives StoredValue(null).
        assertEquals(listOf(StoredValue("x"), StoredValue(null)), collect(1, stored, emptyPreferences()))
        // Kind 2 drops null values.
        assertEquals(listOf(1), collect(2, null, 1))
        val inApp = SdkEvent.InAppEvent("Inapp.Click")
        val visit = SdkEvent.TrackedEvent("Visit", EventType.AppVisit)
        val push = SdkEvent.TrackedEvent("Push", EventType.PushVisit)
        // Kind 3 keeps the in-app event and the app-visit and push-visit events. It drops
        // "Inapp.Show" and the Operation-type visit.
        val events = collect(3, inApp, visit, push, SdkEvent.TrackedEvent("Inapp.Show", EventType.PushVisit), SdkEvent.TrackedEvent("Visit", EventType.Operation))
        assertEquals(listOf(inApp, visit, push), events)
        // Kind 4 emits each preferences object's key set.
        assertEquals(listOf(setOf(PreferenceKeys.VALUE), emptySet<Preferences.Key<*>>()), collect(4, stored, emptyPreferences()))
    }

    @Test
    fun preferenceStoreWritesReadsAndRecovers() = runBlocking {
        val store = context.prefs
        // The delegate must return the same store instance each time it is read.
        assertSame(store, context.prefs)
        // Kind 1 writes the given string under PreferenceKeys.VALUE inside the edit.
        store.edit { TaskCoroutine(1, null, "hello").run(it) }
        assertEquals(StoredValue("hello"), flow { store.data.collect(FilteringCollector(this, 1)) }.first())
        assertTrue(File(context.filesDir, "datastore/prefs.preferences_pb").isFile)

        val seen = Channel<Preferences>(Channel.UNLIMITED)
        val follower = scope.launch { store.data.collect { seen.send(it) } }
        // Bounds both receives to five seconds, so a missing emission fails the test instead of
        // hanging it.
        withTimeout(5000) {
            assertEquals("hello", seen.receive()[PreferenceKeys.VALUE])
            store.edit { it[FileHelpers.stringKey("other")] = "o" }
            assertEquals("o", seen.receive()[FileHelpers.stringKey("other")])
        }
        follower.cancel()
        // Kind 8 removes the named keys, and with null it clears every key, as the next asserts
        // show.
        store.edit { TaskCoroutine(8, null, listOf("other")).run(it) }
        assertEquals(setOf(PreferenceKeys.VALUE), store.data.first().asMap().keys)
        store.edit { TaskCoroutine(8, null, null).run(it) }
        assertTrue(store.data.first().asMap().isEmpty())
        // Kind 0 with two Data objects returns whether they match. Data(null,2) against
        // Data(null,3) gives false.
        assertTrue(TaskCoroutine(0, null, Data(null, 2)).run(Data(null, 2)) as Boolean)
        assertFalse(TaskCoroutine(0, null, Data(null, 2)).run(Data(null, 3)) as Boolean)

        for (name in listOf("broken", "mended")) {
            // Three 0xFF bytes are not valid preference data, so both stores see a corrupt file.
            File(context.filesDir, "datastore/$name.preferences_pb").apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(-1, -1, -1))
        }
        assertThrows(CorruptionException::class.java) { runBlocking { context.broken.data.first() } }
        assertEquals(emptyPreferences(), context.mended.data.first())
        assertEquals(1, handled)
        // Cancels the shared scope, which stops the stores' work for the rest of this test class.
        scope.cancel()
    }

    @Test
    fun otherTaskKindsRunSafely() = runBlocking {
        // The core needs the application context before kind 2 can store ids.
        DependencyContainer.appModule.core.application = context
        // Kind 2 records "device-1" as the device id for "app-1".
        TaskCoroutine(2, "app-1", "device-1").run(null)
        assertEquals("device-1", SdkCore.appDeviceIds["app-1"])

        val ran = mutableListOf<String>()
        val actions = listOf({ ran += "a" }, { ran += "b" })
        // Kind 9 runs the first list, then the second until an action throws. The error goes no
        // further than run, since "c" runs and "never" does not.
        TaskCoroutine(9, actions, listOf({ ran += "c" }, { error("fails") }, { ran += "never" })).run(null)
        assertEquals(listOf("a", "b", "c"), ran)

        val level = AppLogger.level
        // Verbose logging lets the event manager's info line reach ShadowLog. The old level is put
        // back right after.
        AppLogger.level = LogLevel.VERBOSE
        TaskCoroutine(4, null, InAppEventManager()).run(SdkEvent.InAppEvent("Open"))
        AppLogger.level = level
        assertTrue(ShadowLog.getLogsForTag("InAppEventManager").any { it.msg == "Event triggered: Open" && it.type == Log.INFO })

        // Kind 5 resumes the continuation with the Callable's result, so the suspension returns
        // 42.
        assertEquals(42, suspendCancellableCoroutine<Any?> { runBlocking { TaskCoroutine(5, Callable { 42 }, it).run(null) } })
        // When the Callable throws, the continuation resumes with that exception, which
        // runCatching captures.
        val thrown = runCatching { suspendCancellableCoroutine<Any?> { runBlocking { TaskCoroutine(5, Callable { throw IOException("no value") }, it).run(null) } } }
        assertEquals("no value", (thrown.exceptionOrNull() as IOException).message)

        // Kind 10 parses the JSON with the module into an InAppConfig holding one map per in-app.
        val model = TaskCoroutine(10, JsonModule(), """{"inapps":[{"id":"1"}]}""").run(null)
        assertEquals(InAppConfig(listOf(mapOf("id" to "1"))), model)
    }
}
