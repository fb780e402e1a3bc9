package com.belnefen.android

import androidx.fragment.app.m_2
import app.push.PushServiceHolder
import app.util.runSafely
import cloud.mindbox.mobile_sdk.utils.h_2
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MindboxFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val context = applicationContext
        // Incoming messages are handled inside runSafely; the message and the application context
        // are handed over as-is.
        runSafely(false, h_2(message, 3, context))
    }

    override fun onNewToken(token: String) {
        val context = applicationContext
        val pushService = PushServiceHolder
        // A refreshed token is forwarded with the shared PushServiceHolder, also inside runSafely.
        runSafely(m_2(context, token, pushService, 4))
    }
}
