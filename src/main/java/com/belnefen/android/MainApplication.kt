/*
 * Sets up app-wide services once when the process starts. It initialises AppContainer, launches a
 * BackgroundTask with the push service holder on the container scope, turns on verbose logging and
 * starts a recording session.
 */
package com.belnefen.android

import android.app.Application
import app.config.FeatureFlags
import app.flow.AppContainer
import app.logging.AppLogger
import app.logging.LogLevel
import app.push.PushServiceHolder
import app.storage.BackgroundTask
import kotlinx.coroutines.launch

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val context = applicationContext

        val pushServices = listOf(PushServiceHolder)
        FeatureFlags.check("initPushServices", true)
        AppContainer.init(context)
        // The task runs on AppContainer.scope, set up by init above; launch does not block, so
        // onCreate continues before the task ends.
        AppContainer.scope.launch(block = BackgroundTask(context, pushServices, null, 7))

        AppLogger.level = LogLevel.VERBOSE
        // The session settings are read from string resources rather than written in code.
        app.garrevel.RecordingSession.start(this, getString(R.string.recording_api_key), getString(R.string.recording_api_server_url), getString(R.string.recording_upload_server_url))
    }
}
