package com.belnefen.android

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
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pro.userx.stub.RecordingServer

/**
 * The app's start under Robolectric, its host: the stand-in servers come up on the ports that
 * res/values/settings.xml names, the host creates MainApplication from the manifest, and
 * MainActivity opens. Also the README's start command, which prints the log and the screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        private lateinit var push: PushServer
        private lateinit var recording: RecordingServer

        @BeforeClass
        @JvmStatic
        fun servers() {
            push = PushServer(18089)
            recording = RecordingServer(18090, "belnefen-local-key").apply {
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
        assertEquals(LogLevel.VERBOSE, AppLogger.level)
        assertSame(app, DependencyContainer.appModule.core.application)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline &&
            (push.received.none { it.name == "TrackVisit" } || recording.received("/api/getConfigs", 200).isEmpty() ||
                PushServiceHolder !in SdkCore.pushServices)
        ) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()

        val screen = texts(activity.window.decorView)
        println("== log ==")
        ShadowLog.getLogs().forEach { println("${it.type} ${it.tag}: ${it.msg}") }
        println("== screen of ${activity.javaClass.simpleName} ==")
        screen.forEach { println(it) }
        println("== push server received: " + push.received.map { "${it.kind}/${it.name}" })
        println("== recording server received: " + recording.requests.map { "${it.path} ${it.code}" })

        assertTrue(screen.contains(app.getString(R.string.app_name)))
        assertTrue(push.received.any { it.kind == "events" && it.name == "TrackVisit" })
        assertFalse(SdkPreferences.isFirstInitialize())
        assertTrue(PushServiceHolder in SdkCore.pushServices)
        assertTrue(recording.received("/api/getConfigs", 200).isNotEmpty())
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
