/*
 * Starts the whole app under Robolectric against two local servers. It checks the main screen, the
 * requests the servers receive, and when the window in-app appears. The servers are set up once
 * before and closed once after all tests, so every test shares their received requests and the
 * process-wide SDK objects. The helpers keep idling the main looper while they wait, because work
 * the SDK posts there runs only when the looper is idled.
 */
package com.belnefen.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.DependencyContainer
import app.flow.SdkCore
import app.logging.AppLogger
import app.logging.LogLevel
import app.preferences.SdkPreferences
import app.push.PushServiceHolder
import cloud.mindbox.stub.PushServer
import inapp.InAppMessageView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pro.userx.stub.RecordingServer
import java.time.Duration

/**
 * The app's start under Robolectric, its host: the stand-in servers come up on the ports that
 * res/values/settings.xml names, the host creates MainApplication from the manifest, and
 * MainActivity opens. Also the README's start command, which prints the log and the screen.
 * The push server holds two in-apps: a window with content and a banner without. Native graphics
 * draw the screen that an in-app is checked on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        private lateinit var push: PushServer
        private lateinit var recording: RecordingServer

        @BeforeClass
        @JvmStatic
        fun servers() {
            // Only "sale" gets content. The tests rely on this when they expect "sale" to be the
            // single in-app found.
            push = PushServer(18089).apply {
                inAppConfiguration = """{"inapps":[{"id":"sale","type":"window"},{"id":"news","type":"banner"}]}"""
                inAppContents["sale"] = """{"text":"Sale today"}"""
            }
            recording = RecordingServer(18090, "belnefen-local-key").apply {
                // allowRecordSession is set in the server's configs before the server starts.
                configs.put("allowRecordSession", true)
                start()
            }
        }

        @AfterClass
        @JvmStatic
        fun stop() {
            push.close()
            recording.stop()
        }
    }

    @Test
    fun appStartsShowsMainScreenAndReachesBothServers() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        // The manifest's application has already run its start-up, so the log level and the
        // dependency container are set before the test body.
        assertEquals(LogLevel.VERBOSE, AppLogger.level)
        assertSame(app, DependencyContainer.appModule.core.application)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Start-up work is asynchronous. The test waits until a visit event reaches the push
        // server, a config request is answered with 200, and the push service is registered.
        await {
            push.received.any { it.name == "TrackVisit" } && recording.received("/api/getConfigs", 200).isNotEmpty() &&
                PushServiceHolder in SdkCore.pushServices
        }

        // Collects the text of every TextView in the window, both for the printout and for the
        // app-name check.
        val screen = views(activity.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        println("== log ==")
        ShadowLog.getLogs().forEach { println("${it.type} ${it.tag}: ${it.msg}") }
        println("== screen of ${activity.javaClass.simpleName} ==")
        screen.forEach { println(it) }
        println("== push server received: " + push.received.map { "${it.kind}/${it.name}" })
        println("== recording server received: " + recording.requests.map { "${it.path} ${it.code}" })

        assertTrue(screen.contains(app.getString(R.string.app_name)))
        assertTrue(push.received.any { it.kind == "events" && it.name == "TrackVisit" })
        // After the first start, the SDK no longer reports a first initialization.
        assertFalse(SdkPreferences.isFirstInitialize())
        assertTrue(PushServiceHolder in SdkCore.pushServices)
        assertTrue(recording.received("/api/getConfigs", 200).isNotEmpty())
    }

    @Test
    fun startVisitShowsWindowInAppInItsColourOncePerStart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { inApp(activity) != null }
        assertEquals(listOf("sale"), SdkCore.inAppCoordinator!!.inApps.map { it.inAppId })
        // Advances the looper clock by 100 ms so pending layout for the in-app view is done before
        // the window is drawn into the bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val root = activity.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        // The window's centre pixel must match the expected in-app colour, which shows the window
        // in-app covers the middle of the screen.
        assertEquals(0xFF1E88E5.toInt(), screen.getPixel(root.width / 2, root.height / 2))
        // A click closes the in-app. A second visit event in the same start then shows nothing,
        // because the in-app is shown once per start.
        inApp(activity)!!.performClick()
        assertNull(inApp(activity))
        SdkCore.sendTrackVisitEvent(activity, "direct", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(inApp(activity))
    }

    @Test
    fun startVisitWithNoActivityResumedIsShownOnResume() {
        // The activity is created and started but not resumed, so the in-app waits in the
        // presenter's queue until resume shows it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val coordinator = SdkCore.inAppCoordinator!!
        await { coordinator.presenter.queue.isNotEmpty() }
        assertEquals(listOf("sale"), coordinator.presenter.queue.map { it.inAppType.inAppId })
        controller.resume()
        assertNotNull(inApp(controller.get()))
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 50 ms between checks, then
     * idles once more so work from the last step runs. It does not fail on timeout and leaves that
     * to the following assertions.
     */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the single InAppMessageView in the window, or null when there is none or more than
     * one.
     */
    private fun inApp(activity: MainActivity) = views(activity.window.decorView).filterIsInstance<InAppMessageView>().singleOrNull()

    /**
     * Depth-first list of the view and all its descendants, with each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
