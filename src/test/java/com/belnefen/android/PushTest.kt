package com.belnefen.android

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.view.ViewGroup
import android.widget.TextView
import app.di.DependencyContainer
import app.flow.SdkCore
import app.flow.SdkInitializer
import app.logging.AppLogger
import app.logging.LogLevel
import app.managers.SharedPreferencesManager
import app.preferences.SdkPreferences
import app.push.PushConfig
import app.push.PushServiceHolder
import app.push.ResumeCallback
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val service get() = Robolectric.buildService(MindboxFirebaseMessagingService::class.java).create().get()

    @Test
    @Config(application = MainApplication::class)
    fun appStartSetsUpSdkAndRegistersPushServices() {
        assertTrue(app is MainApplication)
        assertEquals(LogLevel.VERBOSE, AppLogger.level)
        assertSame(app, DependencyContainer.appModule.core.application)
        // The SDK starts in the background: wait for the end of its initialisation and for the service task.
        var tries = 0
        while ((!SharedPreferencesManager.prefs.contains("key_uuid_debug_enabled") ||
                PushServiceHolder !in SdkCore.pushServices) && tries++ < 200) Thread.sleep(25)
        assertFalse(SdkPreferences.isFirstInitialize())
        assertTrue(PushServiceHolder in SdkCore.pushServices)
    }

    @Test
    fun mainScreenOpens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("Belnefen", content.text.toString())
    }

    @Test
    fun pushWithDataPostsNotificationAndWithoutDataNothing() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        service.onMessageReceived(RemoteMessage(emptyMap()))
        assertEquals(0, notifications.allNotifications.size)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Hello", "text" to "Sale today")))
        val posted = notifications.allNotifications.single()
        assertEquals(PushServiceHolder.channelId, posted.channelId)
        assertEquals("Sale today", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun refreshedTokenIsFoundByFetchPushToken() {
        SharedPreferencesManager.init(app)
        service.onNewToken("token-1")
        val found = runBlocking { SdkInitializer.fetchPushToken(PushServiceHolder, app, SdkPreferences.pushTokens()) }
        assertEquals(PushServiceHolder.providerName to "token-1", found)
    }

    @Test
    fun pushConfigKeepsChannelAndResumeCallbackResumesByKind() {
        val channel = PushServiceHolder.channelId
        val config = PushConfig(AppLogger)
        PushServiceHolder.channelId = "changed"
        try {
            assertEquals(channel, config.channelId)
        } finally {
            PushServiceHolder.channelId = channel
        }
        runBlocking {
            assertEquals("token", suspendCancellableCoroutine<Any?> { ResumeCallback(it, 0)("token") })
            assertEquals(Unit, suspendCancellableCoroutine<Any?> { ResumeCallback(it, 1)(IllegalStateException()) })
        }
    }
}
