/*
 * Tests the push path. The messaging service turns data messages into notifications and stores
 * refreshed tokens. Also covered are the push configuration, the resume callback, and how the log
 * level filters SDK log lines. Each use of service builds a fresh service through Robolectric. The
 * plain Application in the config replaces the manifest's application class.
 */
package com.belnefen.android

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import app.flow.SdkInitializer
import app.flow.State
import app.flow.StateTracker
import app.logging.AppLogger
import app.logging.LogLevel
import app.managers.SharedPreferencesManager
import app.preferences.SdkPreferences
import app.push.PushConfig
import app.push.PushServiceHolder
import app.push.ResumeCallback
import app.util.runSafely
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val service get() = Robolectric.buildService(MindboxFirebaseMessagingService::class.java).create().get()

    @Test
    fun pushWithDataPostsNotificationAndWithoutDataNothing() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A message without data posts nothing. One with title and text posts a single
        // notification on the holder's channel, with the text in its extras.
        service.onMessageReceived(RemoteMessage(emptyMap()))
        assertEquals(0, notifications.allNotifications.size)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Hello", "text" to "Sale today")))
        val posted = notifications.allNotifications.single()
        assertEquals(PushServiceHolder.channelId, posted.channelId)
        assertEquals("Sale today", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun refreshedTokenIsFoundByFetchPushToken() {
        // Preferences are initialised before the service stores the token. fetchPushToken then
        // finds it as a pair of provider name and token.
        SharedPreferencesManager.init(app)
        service.onNewToken("token-1")
        val found = runBlocking { SdkInitializer.fetchPushToken(PushServiceHolder, app, SdkPreferences.pushTokens()) }
        assertEquals(PushServiceHolder.providerName to "token-1", found)
    }

    @Test
    fun pushConfigKeepsChannelAndResumeCallbackResumesByKind() {
        val channel = PushServiceHolder.channelId
        val config = PushConfig(AppLogger)
        // The config copies the channel id when it is built, so changing the holder afterwards
        // does not affect it. The finally block restores the holder for other tests.
        PushServiceHolder.channelId = "changed"
        try {
            assertEquals(channel, config.channelId)
        } finally {
            PushServiceHolder.channelId = channel
        }
        runBlocking {
            // The second argument selects how the value resumes. With 0 the value is returned.
            // With 1, null resumes with Unit and an exception resumes by throwing it.
            assertEquals("token", suspendCancellableCoroutine<Any?> { ResumeCallback(it, 0)("token") })
            assertEquals(Unit, suspendCancellableCoroutine<Any?> { ResumeCallback(it, 1)(null) })
            val failed = runCatching { suspendCancellableCoroutine<Any?> { ResumeCallback(it, 1)(IllegalStateException("no token")) } }
            assertEquals("no token", failed.exceptionOrNull()?.message)
        }
    }

    @Test
    fun logLevelGovernsEveryLoggerName() {
        val level = AppLogger.level
        // Under ERROR the MIGRATION state line is dropped, but the caught error is still logged.
        // Under VERBOSE the APP_STARTED line appears, so the state tracker and the error handler
        // follow the same level, which is restored afterwards.
        AppLogger.level = LogLevel.ERROR
        StateTracker.complete(State.MIGRATION)
        runSafely { error("boom") }
        AppLogger.level = LogLevel.VERBOSE
        StateTracker.complete(State.APP_STARTED)
        AppLogger.level = level
        val lines = ShadowLog.getLogs().map { it.msg }
        assertTrue(lines.none { "MIGRATION" in it })
        assertTrue(lines.any { it.startsWith("Mindbox caught unhandled error") })
        assertTrue("State APP_STARTED completed" in lines)
    }
}
