package app.flow

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.di.DependencyContainer
import app.events.InAppEventManager
import app.inapp.InAppContentLoader
import app.inapp.InAppServerFetcher
import app.inapp.TaskCoroutine
import app.inapp.model.BannerInApp
import app.inapp.model.InAppMessage
import app.inapp.model.WindowInApp
import app.inapp.presentation.InAppPresenterImpl
import app.inapp.presentation.InAppShowCoordinator
import app.logging.AppLogger
import app.managers.DbManager
import app.managers.EventManager
import app.managers.SharedPreferencesManager
import app.preferences.SdkPreferences
import app.push.PushServiceHolder
import app.pushbase.ServiceHandler
import app.serialization.JsonModule
import cloud.mindbox.mobile_sdk.MindboxConfiguration
import cloud.mindbox.mobile_sdk.models.Configuration
import cloud.mindbox.mobile_sdk.models.ConfigUpdate
import cloud.mindbox.mobile_sdk.models.InAppConfig
import com.belnefen.android.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/** The push SDK's singleton; AppContainer is its other name. */
object SdkCore {
    /** Callbacks waiting for a value; each is called once and removed. */
    val valueCallbacks = ConcurrentHashMap<Any, (String?) -> Unit>()

    /** Callbacks waiting for the device uuid; each is called once and removed. */
    val deviceUuidCallbacks = ConcurrentHashMap<Any, (String?) -> Unit>()

    /** Device ids handed over per app id. */
    val appDeviceIds = ConcurrentHashMap<String, String>()

    /** The push services registered with the SDK. */
    val pushServices = CopyOnWriteArraySet<ServiceHandler>()

    @Volatile
    var appContext: Context? = null

    @Volatile
    var lifecycleManager: LifecycleManager? = null

    /** The in-apps of this start: offered on the SDK's events, shown on the resumed activity. */
    @Volatile
    var inAppCoordinator: InAppShowCoordinator? = null

    val coroutineExceptionHandler = CoroutineExceptionHandler { _, error ->
        AppLogger.error(this, "Unhandled error in the SDK scope", error)
    }

    /** Replaced by a soft reinitialisation, which cancels the old one. */
    @Volatile
    var coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + coroutineExceptionHandler)

    /** The app's scope for the SDK's start: a soft reinitialisation leaves it running. */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob() + coroutineExceptionHandler)

    /**
     * Keeps the app context, opens the SDK's stores and starts the SDK with the app's settings:
     * initialisation runs in a scope of its own, since a soft reinitialisation cancels [coroutineScope].
     * Once started, the in-apps are loaded, then their loops run on the main thread, since they add views,
     * and are offered the start's own events.
     */
    fun init(context: Context) {
        val app = context.applicationContext
        appContext = app
        val coordinator = InAppShowCoordinator(InAppPresenterImpl(), InAppEventManager()).also { inAppCoordinator = it }
        DependencyContainer.appModule.core.application = app
        SharedPreferencesManager.init(app)
        lifecycleManager = LifecycleManager().also { (app as? Application)?.registerActivityLifecycleCallbacks(it) }
        val configuration = MindboxConfiguration(app.getString(R.string.push_domain), app.getString(R.string.push_endpoint_id))
        StateTracker.complete(State.MIGRATION)
        scope.launch {
            with(SdkInitializer) { initialize(app, configuration) }
            StateTracker.complete(State.APP_STARTED)
            loadInApps(coordinator)
            TaskCoroutine(7, null, coordinator).run(CoroutineScope(Dispatchers.Main + SupervisorJob() + coroutineExceptionHandler))
        }
    }

    /** Offers the server's in-apps whose content loads; with the server out of reach, none is offered. */
    private suspend fun loadInApps(coordinator: InAppShowCoordinator) {
        val json = try {
            InAppServerFetcher.get("inapps")
        } catch (e: Exception) {
            AppLogger.error(this, "In-app configuration not loaded", e)
            return
        }
        val loader = InAppContentLoader(InAppServerFetcher)
        val messages = (TaskCoroutine(10, JsonModule(), json).run(null) as InAppConfig).inapps.map { entry ->
            val id = entry["id"] as String
            val variant = when (entry["type"]) {
                "window" -> WindowInApp(id)
                "banner" -> BannerInApp(id)
                else -> null
            }
            // An entry of another type has no variant, so its content never loads.
            InAppMessage(id, InAppMessage.Form(listOfNotNull(variant)))
        }
        coordinator.inApps += messages.filter { SdkInitializer.loadInAppContent(loader, it, null) == true }.map { it.form.variants.first() }
    }

    fun isNewIntent(manager: LifecycleManager, intentHash: Int): Boolean = manager.trackedIntentHash != intentHash

    fun sendTrackVisit(manager: LifecycleManager, intent: Intent, fromInit: Boolean) {
        manager.trackedIntentHash = intent.hashCode()
        sendTrackVisitEvent(appContext ?: return, if (intent.data != null) "link" else "direct", intent.dataString)
    }

    fun sendTrackVisitEvent(context: Context, source: String, requestUrl: String?) = EventManager.addEvent(
        context, "TrackVisit", JSONObject().put("source", source).put("requestUrl", requestUrl).toString()
    )

    fun checkConfigurationUpdate(configuration: MindboxConfiguration): ConfigUpdate =
        if (DbManager.configuration == Configuration(configuration)) ConfigUpdate.NOT_UPDATED else ConfigUpdate.UPDATED

    fun validateInitParameters(domain: String, endpointId: String, deviceUuid: String, installationId: String) =
        buildList {
            if (domain.isBlank()) add(ValidationError.INVALID_DOMAIN)
            if (endpointId.isBlank()) add(ValidationError.INVALID_ENDPOINT)
            if (!isUuidOrEmpty(deviceUuid)) add(ValidationError.INVALID_DEVICE_ID)
            if (!isUuidOrEmpty(installationId)) add(ValidationError.INVALID_INSTALLATION_ID)
        }

    private fun isUuidOrEmpty(id: String) =
        id.isEmpty() || id.matches(Regex("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}"))

    fun sendAppInfo(context: Context) = EventManager.addEvent(context, "AppInfoUpdated", appInfo())

    fun prepareFirstInitialization(context: Context, services: List<ServiceHandler>) {
        pushServices.addAll(services)
    }

    /** Saves the device's ids, which ends the first initialisation, and reports the install. */
    fun firstInitialization(context: Context, configuration: MindboxConfiguration) {
        SdkPreferences.installationId = configuration.previousInstallationId
        SdkPreferences.deviceUuid = configuration.previousDeviceUUID.ifEmpty { UUID.randomUUID().toString() }
        EventManager.addEvent(context, "AppInstalled", appInfo())
    }

    private fun appInfo() = JSONObject()
        .put("installationId", SdkPreferences.installationId)
        .put("tokens", JSONObject(SdkPreferences.pushTokens()))
        .toString()

    /** Saves a provider's new token and, once the SDK has started, reports it. */
    fun updateToken(context: Context, service: ServiceHandler, token: String) {
        SdkPreferences.savePushToken(service.providerName, token)
        if (!SdkPreferences.isFirstInitialize()) coroutineScope.launch { sendAppInfo(context) }
    }

    /** Posts a notification built from the message's title and text; a message without data posts nothing. */
    fun handleRemoteMessage(context: Context, data: Map<String, String>): Boolean {
        if (data.isEmpty()) return false
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val channelId = PushServiceHolder.channelId
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, channelId)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        val notification = builder.setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(data["title"])
            .setContentText(data["text"])
            .setAutoCancel(true)
            .build()
        manager.notify(data.hashCode(), notification)
        return true
    }

    /**
     * Keeps the intent of the activity last resumed, for the visit tracked at init, and lends the
     * in-apps' presenter the activity while it is resumed.
     */
    class LifecycleManager : Application.ActivityLifecycleCallbacks {
        @Volatile
        var resumedIntent: Intent? = null

        @Volatile
        var trackedIntentHash: Int? = null

        override fun onActivityResumed(activity: Activity) {
            resumedIntent = activity.intent
            inAppCoordinator?.presenter?.activity = activity
        }

        override fun onActivityPaused(activity: Activity) {
            inAppCoordinator?.presenter?.activity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}

typealias AppContainer = SdkCore
