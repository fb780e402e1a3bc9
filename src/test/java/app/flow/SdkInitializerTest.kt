/*
 * Checks the SDK's initialization helpers under Robolectric, using the process-wide events
 * database, the preferences and a local PushServer stub. Most tests call one SdkInitializer entry
 * point and then check the state it leaves behind. These cover configuration validation and
 * re-initialization, push-token fetch, remote settings and content fetch, operation execution,
 * in-app content loading and table flows. The last test checks the ordering that StateTracker
 * enforces. setUp binds preferences, empties the event queue and marks MIGRATION and APP_STARTED
 * complete. The last test shows StateTracker waits for exactly those states, and it completes
 * APP_STARTED again before it ends.
 */
package app.flow

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.work.WorkManager
import app.db.TableQuery
import app.errors.ConfigurationException
import app.inapp.InAppContentLoader
import app.inapp.model.InAppContentFetchingException
import app.inapp.model.InAppMessage
import app.inapp.model.InAppType
import app.inapp.model.WindowInApp
import app.managers.DbManager
import app.managers.SharedPreferencesManager
import app.preferences.SdkPreferences
import app.pushbase.ServiceHandler
import app.sessions.RemoteConfigSettings
import app.sessions.SettingsCacheStore
import app.sessions.remote.SettingsFetcher
import app.work.BackgroundWorkManager
import cloud.mindbox.mobile_sdk.MindboxConfiguration
import cloud.mindbox.mobile_sdk.models.Configuration
import cloud.mindbox.mobile_sdk.repository.MindboxDatabase_Impl
import cloud.mindbox.stub.PushServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException
import java.net.URL
import java.net.URLStreamHandler
import java.security.cert.Certificate
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkInitializerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * DAO of the shared DbManager database, so the tests read and clear the same event queue the
     * SDK writes to.
     */
    private val events = DbManager.mindboxDb.eventsDao()

    @Before
    fun setUp() {
        // Binds the preference store to the test application before any test reads SdkPreferences
        // or prefs.
        SharedPreferencesManager.init(app)
        // Clears events left by earlier tests, because assertions count queued events by type, for
        // example exactly one TrackVisit.
        events.deleteAllEvents()
        StateTracker.complete(State.MIGRATION)
        StateTracker.complete(State.APP_STARTED)
    }

    /**
     * Runs SdkInitializer.initialize with the test application and blocks the test thread until it
     * returns.
     */
    private fun initialize(configuration: MindboxConfiguration) =
        runBlocking { with(SdkInitializer) { initialize(app, configuration) } }

    /**
     * Queued events of one type, in the order the DAO returns them.
     */
    private fun queued(type: String) = events.getAll().filter { it.type == type }

    @Test
    fun initializeValidatesSavesAndSoftReinitializes() {
        // A port nothing listens on: the events stay queued.
        val domain = "127.0.0.1:" + PushServer(0).use { it.port }
        val installation = "123e4567-e89b-42d3-a456-426614174000"
        // The third argument is not a valid UUID. The assertions below expect a generated
        // 36-character device UUID to be stored in its place, while the installation id is kept
        // exactly as given.
        val first = MindboxConfiguration(domain, "shop", "not-a-uuid", installation, uuidDebugEnabled = true)
        // Gives initialize a new LifecycleManager rather than whatever instance an earlier test
        // left in SdkCore.
        SdkCore.lifecycleManager = SdkCore.LifecycleManager()

        // A blank endpoint id fails validation before anything is stored, so the saved
        // configuration is still null afterwards.
        assertThrows(ConfigurationException::class.java) { initialize(first.copy(endpointId = " ")) }
        assertNull(DbManager.configuration)

        initialize(first)
        assertEquals(Configuration(first), DbManager.configuration)
        assertNotEquals("not-a-uuid", SdkPreferences.deviceUuid)
        assertEquals(36, SdkPreferences.deviceUuid!!.length)
        assertEquals(installation, SdkPreferences.installationId)
        // Exactly one TrackVisit is queued, with source "direct". setUp emptied the queue and
        // nothing can be delivered to the closed port.
        assertEquals("direct", JSONObject(queued("TrackVisit").single().body).getString("source"))
        assertTrue(SharedPreferencesManager.prefs.getBoolean("key_uuid_debug_enabled", false))

        // Snapshot of the first run's event ids and scope, so the next call shows what a
        // configuration change tears down.
        val firstIds = events.getAll().map { it.id }
        val oldScope = SdkCore.coroutineScope
        // Adds the worker tag by hand so that its removal can be observed.
        WorkManager.getInstance(app).tags.add(BackgroundWorkManager.WORKER_TAG)
        // A different endpointId is a changed configuration. The checks expect the old events
        // dropped, the worker tag removed, the info-updated version set to 1, and the old scope's
        // Job cancelled and replaced.
        initialize(first.copy(endpointId = "shop-2"))
        assertTrue(events.getAll().none { it.id in firstIds })
        assertFalse(BackgroundWorkManager.WORKER_TAG in WorkManager.getInstance(app).tags)
        assertEquals(1, SharedPreferencesManager.prefs.getInt("key_info_updated_version", 0))
        assertFalse(oldScope.coroutineContext[kotlinx.coroutines.Job]!!.isActive)
        assertNotEquals(oldScope, SdkCore.coroutineScope)

        // A second call with the same configuration is expected to queue one AppInfoUpdated event,
        // possibly later on another thread.
        initialize(first.copy(endpointId = "shop-2"))
        var tries = 0
        // Polls at most 200 times at 25 ms each, about 5 s, before the count is checked.
        while (queued("AppInfoUpdated").isEmpty() && tries++ < 200) Thread.sleep(25)
        assertEquals(1, queued("AppInfoUpdated").size)
    }

    @Test
    fun fetchPushTokenGivesNullTokenOnFailure() {
        // A service handler whose token lookup always throws.
        val failing = object : ServiceHandler() {
            override suspend fun getToken(context: Context, previousToken: String?): String? = throw IOException("offline")
        }
        // The failure yields "FCM" paired with null instead of the previous "old" token, and the
        // IOException does not reach the caller.
        assertEquals("FCM" to null, runBlocking { SdkInitializer.fetchPushToken(failing, app, mapOf("FCM" to "old")) })
    }

    @Test
    fun fetchRemoteContentByResponseCode() {
        // Every fake connection is kept so that its request headers can be read after the fetch.
        val opened = mutableListOf<HttpsURLConnection>()
        // Builds a URL whose handler opens a fake HTTPS connection returning the given status and
        // a small JSON body that contains a newline. The other overrides are the abstract members
        // HttpsURLConnection requires.
        fun url(code: Int) = URL(null, "https://settings.test/app", object : URLStreamHandler() {
            override fun openConnection(u: URL) = object : HttpsURLConnection(u) {
                override fun getResponseCode() = code
                override fun getInputStream() = "{\"rate\":\n2}".byteInputStream()
                override fun getCipherSuite() = "TLS"
                override fun getLocalCertificates(): Array<Certificate>? = null
                override fun getServerCertificates(): Array<Certificate> = emptyArray()
                override fun connect() {}
                override fun disconnect() {}
                override fun usingProxy() = false
            }.also { opened += it }
        })
        // A URL whose connection cannot even be opened.
        val offline = URL(null, "https://settings.test/app", object : URLStreamHandler() {
            override fun openConnection(u: URL) = throw IOException("offline")
        })
        val results = mutableListOf<Any>()
        runBlocking {
            // Expected results: 200 parses the body and passes rate 2 to the success callback, 204
            // reports "Bad response code: 204", and the offline URL reports its exception message.
            for (target in listOf(url(200), url(204), offline)) {
                SdkInitializer.fetchRemoteContent(SettingsFetcher(target), mapOf("X-App" to "belnefen"),
                    { results += it.getInt("rate") }, { results += it })
            }
        }
        assertEquals(listOf(2, "Bad response code: 204", "offline"), results)
        // Only the first, status 200, connection is inspected. It carries the JSON Accept header
        // plus the caller's extra header.
        assertEquals("application/json", opened[0].getRequestProperty("Accept"))
        assertEquals("belnefen", opened[0].getRequestProperty("X-App"))
    }

    @Test
    fun fetchSessionConfigFillsSettingsCache() {
        // A separate IO scope owns the DataStore and is cancelled at the end so its writer stops.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val file = File(app.filesDir, "session.preferences_pb")
        val cache = SettingsCacheStore(PreferenceDataStoreFactory.create(scope = scope, produceFile = { file }))
        val before = System.currentTimeMillis()
        // sampling_rate is the integer 1 in JSON but is read back as the Double 1.0. The JSON
        // gives no cache duration, yet the cache is expected to hold 86400 seconds, one day.
        val json = JSONObject("""{"app_quality":{"sessions_enabled":false,"sampling_rate":1,"session_timeout_seconds":900}}""")
        runBlocking {
            SdkInitializer.fetchSessionConfig(RemoteConfigSettings(cache), json)
            assertEquals(false, cache.configValue(SettingsCacheStore.SESSIONS_ENABLED))
            assertEquals(1.0, cache.configValue(SettingsCacheStore.SAMPLING_RATE)!!, 0.0)
            assertEquals(900, cache.configValue(SettingsCacheStore.SESSION_TIMEOUT_SECONDS))
            assertEquals(86400, cache.configValue(SettingsCacheStore.CACHE_DURATION_SECONDS))
            // The update time is taken during the fetch, so it is no earlier than the time read
            // before it.
            assertTrue(cache.configValue(SettingsCacheStore.CACHE_UPDATED_TIME)!! >= before)
        }
        scope.cancel()
    }

    @Test
    fun executeOperationReachesServer() {
        // A live stub on a free port. Saving a configuration that points at it gives
        // executeOperation a target.
        PushServer(0).use { server ->
            DbManager.saveConfiguration(Configuration(MindboxConfiguration("127.0.0.1:${server.port}", "shop")))
            val answers = mutableListOf<String>()
            // A callback may fire after runBlocking returns, so the latch waits up to 10 s for
            // either one.
            val answered = java.util.concurrent.CountDownLatch(1)
            runBlocking {
                SdkInitializer.executeOperation("Order.Create", """{"sum":5}""",
                    { answers += it; answered.countDown() }, { answers += "error $it"; answered.countDown() })
            }
            answered.await(10, java.util.concurrent.TimeUnit.SECONDS)
            val received = server.received.single()
            assertEquals("Order.Create" to """{"sum":5}""", received.name to received.body)
            // The endpoint id is sent as a query parameter.
            assertTrue("endpointId=shop" in received.query)
            // The success callback received the stub's JSON answer, whose received count is 1.
            assertEquals(1, JSONObject(answers.single()).getInt("received"))
        }
    }

    @Test
    fun loadInAppContentByOutcome() {
        val cancelled = mutableListOf<String>()
        // Wraps a fetcher that either throws the given failure or reports whether the ids match,
        // then loads a one-window message with id "a".
        fun load(failure: Throwable?, current: Boolean?) = runBlocking {
            val loader = InAppContentLoader(object : InAppContentLoader.Fetcher {
                override suspend fun fetchContent(inAppId: String, content: InAppType) =
                    if (failure != null) throw failure else content.inAppId == inAppId

                override fun cancelFetching(inAppId: String) {
                    cancelled += inAppId
                }
            })
            SdkInitializer.loadInAppContent(loader, InAppMessage("a", InAppMessage.Form(listOf(WindowInApp("a")))), current)
        }
        // With no failure the ids match and the load gives true.
        assertEquals(true, load(null, null))
        // A cancellation gives null, while a content-fetching failure gives false.
        assertEquals(null, load(CancellationException(), true))
        assertEquals(false, load(InAppContentFetchingException("no content"), true))
        // Across the three loads, cancelFetching runs exactly once, for "a".
        assertEquals(listOf("a"), cancelled)
    }

    @Test
    fun createTableFlowEmitsOnEachChange() {
        // A database instance built directly here. The first emitted size of 0 shows its events
        // table starts empty.
        val database = MindboxDatabase_Impl()
        val rows = database.eventsDao()
        val sizes = runBlocking {
            // The query runs once when collection starts and again after each change to EVENTS.
            // Inserting while the size is below 2 yields 0, 1, 2, and take(3) then ends
            // collection.
            SdkInitializer.createTableFlow<Int>(database, arrayOf(MindboxDatabase_Impl.EVENTS), TableQuery { rows.getAll().size })
                .onEach { if (it < 2) rows.insert("Visit", "{}") }
                .take(3)
                .toList()
        }
        assertEquals(listOf(0, 1, 2), sizes)
    }

    @Test
    fun stateTrackerWaitsForEarlierStatesAndResetReleases() = runBlocking {
        // With both states reset, emitFrom(APP_STARTED) has to wait for MIGRATION as well.
        StateTracker.reset(State.MIGRATION)
        StateTracker.reset(State.APP_STARTED)
        // UNDISPATCHED runs emitFrom up to its first suspension at once, so isCompleted shows
        // whether it is waiting.
        val started = async(start = CoroutineStart.UNDISPATCHED) { StateTracker.emitFrom(State.APP_STARTED) }
        StateTracker.complete(State.APP_STARTED)
        // Completing APP_STARTED alone is not enough while the earlier MIGRATION state is still
        // reset.
        assertFalse(started.isCompleted)
        StateTracker.complete(State.MIGRATION)
        started.await()

        // With MIGRATION complete, resetting APP_STARTED makes a new caller suspend. Resetting the
        // same state again releases it, as the returning await shows.
        StateTracker.reset(State.APP_STARTED)
        val waiting = async(start = CoroutineStart.UNDISPATCHED) { StateTracker.emitFrom(State.APP_STARTED) }
        assertFalse(waiting.isCompleted)
        StateTracker.reset(State.APP_STARTED)
        waiting.await()
        // Leaves APP_STARTED complete, matching what setUp establishes for the other tests.
        StateTracker.complete(State.APP_STARTED)
    }
}
