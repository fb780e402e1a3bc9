/*
 * Receives Firebase Cloud Messaging callbacks and hands each to runSafely. Incoming messages go to
 * an SdkLambda with the application context, and new tokens go to an SdkIdLambda with the context
 * and PushServiceHolder.
 */
package com.belnefen.android

import androidx.fragment.app.SdkIdLambda
import app.push.PushServiceHolder
import app.util.runSafely
import cloud.mindbox.mobile_sdk.utils.SdkLambda
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MindboxFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val context = applicationContext
        runSafely(false, SdkLambda(message, 3, context))
    }

    override fun onNewToken(token: String) {
        val context = applicationContext
        val pushService = PushServiceHolder
        runSafely(SdkIdLambda(context, token, pushService, 4))
    }
}
