/*
 * Gathers the SDK's startup and fetch steps in one object. initialize checks whether the
 * configuration changed, validates and stores it, and on a change after an earlier start cancels
 * SdkCore's coroutine scope, clears queued events and tagged background work, then installs a
 * fresh scope. It then either resends app info and pending events or runs first initialization
 * followed by visit tracking. The other functions fetch a push token per provider, download a JSON
 * settings document over HTTPS and write its session values into a settings cache, run a
 * synchronous operation, load in-app content and expose table changes as a flow.
 */
package app.flow

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.WorkManager
import app.callbacks.OperationCallback
import app.db.TableQuery
import app.db.observeTableChanges
import app.errors.ConfigurationException
import app.inapp.InAppContentLoader
import app.inapp.model.InAppContentFetchingException
import app.inapp.model.InAppMessage
import app.logging.SdkLogger
import app.managers.DbManager
import app.managers.EventManager
import app.managers.SharedPreferencesManager
import app.preferences.SdkPreferences
import app.push.impl.PushServiceHandlerImpl
import app.sessions.RemoteConfigSettings
import app.sessions.SettingsCacheStore
import app.sessions.remote.SettingsFetcher
import app.util.AppLogger
import app.util.runSafely
import app.util.runSuspendSafely
import app.work.BackgroundWorkManager
import cloud.mindbox.mobile_sdk.MindboxConfiguration
import cloud.mindbox.mobile_sdk.models.Configuration
import cloud.mindbox.mobile_sdk.models.ConfigUpdate
import cloud.mindbox.mobile_sdk.repository.MindboxDatabase_Impl
import cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection

object SdkInitializer {
    /**
     * Sends at most one visit per call: a resumed intent goes through SdkCore's new-intent check
     * before a visit is sent, and a visit with source "direct" is sent only when the lifecycle
     * manager holds no resumed intent; no lifecycle manager means nothing is sent.
     */
    private fun CoroutineScope.trackVisit(context: Context) {
        val lifecycleManager = SdkCore.lifecycleManager ?: return
        val intent: Intent? = lifecycleManager.resumedIntent
        if (intent != null) {
            val intentHash = intent.hashCode()
            if (runSafely(true) { SdkCore.isNewIntent(lifecycleManager, intentHash) } as Boolean) {
                runSafely { SdkCore.sendTrackVisit(lifecycleManager, intent, true) }
            }
        }
        // Reads resumedIntent again instead of reusing the local intent, so the direct branch
        // depends on the manager's current value.
        if (lifecycleManager.resumedIntent == null) {
            SdkLogger.debug(this, "Track visit event with source direct")
            val appContext = context.applicationContext
            // Any throwable from sending is logged, and if logging itself throws, its message goes
            // to standard output, so no error leaves this function.
            runCatching { SdkCore.sendTrackVisitEvent(appContext, "direct", null) }
                .exceptionOrNull()
                ?.let { error ->
                    try {
                        SdkLogger.error(SdkCore, "Mindbox caught unhandled error", error)
                    } catch (e: Throwable) {
                        println(e.message)
                    }
                }
        }
    }

    /**
     * Returns the provider name paired with its token; the previous token is looked up by that
     * name (null when absent), and a failed lookup or retrieval yields the name paired with null
     * instead of throwing.
     */
    suspend fun fetchPushToken(
        handler: PushServiceHandlerImpl,
        context: Context,
        previousTokens: Map<String, String>
    ): Pair<String, String?> {
        return runCatching {
            val previousToken = previousTokens[handler.providerName]
            val remoteToken: String? = LoggingExceptionHandler.runSuspendingOrElse({ handler.getToken(context, previousToken) }, { null })
            handler.providerName to remoteToken
        }.getOrElse { throwable ->
            AppLogger.logError(SdkCore, "Failed to get push token from provider", throwable)
            handler.providerName to null
        }
    }

    /**
     * Performs a GET with an Accept header set to JSON, then applies headerOptions, so an entry
     * keyed "Accept" replaces it. A 200 body is joined and parsed into a JSONObject for onSuccess;
     * any other status reports, for example, "Bad response code: 404".
     */
    suspend fun fetchRemoteContent(
        fetcher: SettingsFetcher,
        headerOptions: Map<String, String>,
        onSuccess: suspend (JSONObject) -> Unit,
        onFailure: suspend (String) -> Unit
    ) {
        try {
            val conn = fetcher.settingsUrl().openConnection() as HttpsURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "application/json")
            for ((key, value) in headerOptions) {
                conn.setRequestProperty(key, value)
            }
            val respCode = conn.getResponseCode()
            if (respCode == HttpsURLConnection.HTTP_OK) {
                val inputStream = conn.getInputStream()
                val reader = BufferedReader(InputStreamReader(inputStream))
                val sb = StringBuilder()
                var line: String? = null
                // readLine drops line terminators, so the lines are joined without newlines before
                // parsing. A read that fails still closes the streams and the connection.
                try {
                    while ((reader.readLine().also { line = it }) != null) {
                        sb.append(line)
                    }
                } finally {
                    reader.close()
                    inputStream.close()
                    conn.disconnect()
                }
                onSuccess(JSONObject(sb.toString()))
            } else {
                onFailure("Bad response code: " + respCode)
            }
        } catch (e: java.lang.Exception) {
            onFailure(e.message ?: e.toString())
        }
    }

    /**
     * Every app_quality key is optional: only values present are written to the cache.
     * sampling_rate accepts any number, so 1 becomes 1.0. The update time is written on every
     * call, even when app_quality is missing.
     */
    suspend fun fetchSessionConfig(settings: RemoteConfigSettings, json: JSONObject) {
        Log.d("SessionConfigFetcher", "Fetched settings: $json")

        var qualityEnabled: Boolean? = null
        var samplingRate: Double? = null
        var sessionTimeoutSeconds: Int? = null
        var cacheDuration: Int? = null
        if (json.has("app_quality")) {
            val appQuality = json["app_quality"] as JSONObject
            // All reads share one try, so a JSONException keeps the values parsed before it and
            // leaves the later ones null.
            try {
                qualityEnabled =
                    if (appQuality.has("sessions_enabled")) appQuality["sessions_enabled"] as Boolean? else null
                if (appQuality.has("sampling_rate")) {
                    samplingRate = (appQuality["sampling_rate"] as Number?)?.toDouble()
                }
                if (appQuality.has("session_timeout_seconds")) {
                    sessionTimeoutSeconds = appQuality["session_timeout_seconds"] as Int?
                }
                if (appQuality.has("cache_duration")) {
                    cacheDuration = appQuality["cache_duration"] as Int?
                }
            } catch (e: JSONException) {
                Log.e("SessionConfigFetcher", "Error parsing the configs remotely fetched: ", e)
            }
        }

        if (qualityEnabled != null) {
            settings.settingsCache.updateConfigValue(SettingsCacheStore.SESSIONS_ENABLED, qualityEnabled)
        }
        if (sessionTimeoutSeconds != null) {
            settings.settingsCache.updateConfigValue(SettingsCacheStore.SESSION_TIMEOUT_SECONDS, sessionTimeoutSeconds)
        }
        if (samplingRate != null) {
            settings.settingsCache.updateConfigValue(SettingsCacheStore.SAMPLING_RATE, samplingRate)
        }
        if (cacheDuration != null) {
            settings.settingsCache.updateConfigValue(SettingsCacheStore.CACHE_DURATION_SECONDS, cacheDuration)
        } else {
            // No cache duration received: fall back to one day
            settings.settingsCache.updateConfigValue(SettingsCacheStore.CACHE_DURATION_SECONDS, 86400)
        }
        settings.settingsCache.updateConfigValue(SettingsCacheStore.CACHE_UPDATED_TIME, System.currentTimeMillis())
    }

    /**
     * Emits APP_STARTED before the operation is run, and failures from syncOperation do not reach
     * the caller.
     */
    suspend fun executeOperation(
        operationSystemName: String,
        operationBody: String,
        onSuccess: OperationCallback,
        onError: OperationCallback
    ) {
        StateTracker.emitFrom(State.APP_STARTED)

        runSafely {
            EventManager.syncOperation(operationSystemName, operationBody, onSuccess, onError)
        }
    }

    /**
     * The update check falls back to UPDATED and validation to an empty list when they throw, so a
     * failing check leads to full first initialization. Only critical validation errors abort with
     * ConfigurationException.
     */
    suspend fun CoroutineScope.initialize(ctx: Context, configuration: MindboxConfiguration) {
        StateTracker.emitFrom(State.MIGRATION)

        val initializationResult =
            LoggingExceptionHandler.runOrDefault(ConfigUpdate.UPDATED) { SdkCore.checkConfigurationUpdate(configuration) }
        val domain = configuration.domain
        val endpointId = configuration.endpointId
        val previousDeviceUUID = configuration.previousDeviceUUID
        val previousInstallationId = configuration.previousInstallationId
        val errors = LoggingExceptionHandler.runOrDefault(emptyList<ValidationError>()) {
            SdkCore.validateInitParameters(
                domain,
                endpointId,
                previousDeviceUUID,
                previousInstallationId
            )
        }
        var normalizedConfiguration = configuration
        if (errors.isNotEmpty()) {
            if (errors.any { it.isCritical }) {
                throw ConfigurationException(errors.toString())
            }
            SdkLogger.warn(SdkCore, "Invalid configuration parameters found: $errors")
            // An invalid device or installation id is replaced by an empty string in
            // normalizedConfiguration, which is the configuration handed to firstInitialization.
            val isDeviceIdError = errors.contains(ValidationError.INVALID_DEVICE_ID)
            val isInstallationIdError = errors.contains(ValidationError.INVALID_INSTALLATION_ID)
            val deviceUUID =
                if (isDeviceIdError) "" else configuration.previousDeviceUUID
            val installationId =
                if (isInstallationIdError) "" else configuration.previousInstallationId
            normalizedConfiguration = configuration.copy(
                previousInstallationId = installationId,
                previousDeviceUUID = deviceUUID
            )
        }
        val storedConfiguration = Configuration(configuration)
        LoggingExceptionHandler.runOrDefault(Unit) { DbManager.saveConfiguration(storedConfiguration) }
        AppLogger.info(SdkCore, "init. checkResult: $initializationResult")

        // Runs when the configuration is not reported as NOT_UPDATED and this is not the first
        // initialization. The old scope is cancelled first so running SDK coroutines stop before
        // events and work are cleared.
        if (initializationResult != ConfigUpdate.NOT_UPDATED && !SdkPreferences.isFirstInitialize()) {
            // Soft reinitialization: drop queued events and pending work, then restart the SDK scope
            AppLogger.log(SdkCore, "init. softReinitialization")
            val appContext = ctx.applicationContext
            SdkCore.coroutineScope.cancel()
            try {
                DbManager.mindboxDb.eventsDao().deleteAllEvents()
            } catch (e: RuntimeException) {
                SdkLogger.error(DbManager, "Error reading from database", e)
            }
            WorkManager.getInstance(appContext).cancelAllWorkByTag(BackgroundWorkManager.WORKER_TAG)
            LoggingExceptionHandler.runOrDefault(Unit) { SharedPreferencesManager.put("key_info_updated_version", 1) }
            // A cancelled scope can no longer start coroutines, so the replacement must exist
            // before the launch below; SupervisorJob keeps one failed child from cancelling its
            // siblings.
            SdkCore.coroutineScope =
                CoroutineScope(Dispatchers.Default + SupervisorJob() + SdkCore.coroutineExceptionHandler)
        }

        // UPDATED runs first initialization and visit tracking; every other result, such as
        // NOT_UPDATED, only resends app info and pending events. After a soft reinitialization
        // with UPDATED, both blocks run in turn.
        if (initializationResult != ConfigUpdate.UPDATED) {
            SdkCore.coroutineScope.launch { SdkCore.sendAppInfo(ctx) }
            val appContext = ctx.applicationContext
            runSafely { EventManager.sendPendingEvents(appContext) }
        } else {
            SdkCore.prepareFirstInitialization(ctx, emptyList())
            val appContext = ctx.applicationContext
            runSuspendSafely { SdkCore.firstInitialization(appContext, normalizedConfiguration) }
            trackVisit(ctx)
        }

        // Saved last in every branch, from the caller's configuration.
        val uuidDebugEnabled = configuration.uuidDebugEnabled
        LoggingExceptionHandler.runOrDefault(Unit) { SdkPreferences.saveUuidDebugEnabled(uuidDebugEnabled) }
    }

    /**
     * Starts from currentResult and fetches the first form variant. Success returns the fetch
     * result, cancellation stops fetching for that id and returns null, and
     * InAppContentFetchingException returns false. Any other failure, including
     * NoSuchElementException from an empty variant list, returns currentResult unchanged.
     */
    suspend fun loadInAppContent(
        loader: InAppContentLoader,
        inApp: InAppMessage,
        currentResult: Boolean?
    ): Boolean? {
        var isContentFetched = currentResult
        val contentFetcher = loader.contentFetcher
        runCatching {
            isContentFetched = contentFetcher.fetchContent(inApp.id, inApp.form.variants.first())
        }.onFailure { throwable ->
            if (throwable is CancellationException) {
                contentFetcher.cancelFetching(inApp.id)
                isContentFetched = null
            } else if (throwable is InAppContentFetchingException) {
                isContentFetched = false
            }
        }
        return isContentFetched
    }

    /**
     * Returns a cold flow: each collector starts its own observation, and the collector is passed
     * to observeTableChanges for emitting. The coroutineScope ties any coroutines launched there
     * to that collection, so the flow completes only once they finish.
     */
    fun <T> createTableFlow(
        database: MindboxDatabase_Impl,
        tableNames: Array<String>,
        query: TableQuery
    ): Flow<T> = flow {
        coroutineScope {
            observeTableChanges(database, this@flow, tableNames, query)
        }
    }
}
