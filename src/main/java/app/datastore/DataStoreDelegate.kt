/*
 * Acts as a Context property delegate that builds one StoreWrapper on first read and returns that
 * same instance afterwards. The build runs migrationsProducer on the application context and
 * queues its result as the store's initial BackgroundTask. It backs the store with FileStorage and
 * uses the supplied corruption handler, or a FallbackHandler when none is given.
 */
package app.datastore

import android.content.Context
import app.filestore.FileStorage
import app.handlers.FallbackHandler
import app.io.DefaultFileSystem
import app.lambdas.PathProducer
import app.prefs.StoreWrapper
import app.storage.BackgroundTask
import app.inapp.CorruptionHandler
import app.inapp.EmptyPreferencesCorruptionHandler
import app.storage.StoreImpl
import cloud.mindbox.mobile_sdk.utils.SdkLambda
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KProperty

class DataStoreDelegate(
    val storeName: String,
    val corruptionHandler: EmptyPreferencesCorruptionHandler?,
    val migrationsProducer: (Context) -> List<*>,
    val scope: CoroutineScope
) {
    /**
     * Volatile so that the unlocked read in getValue sees a store published by another thread.
     */
    @Volatile
    var cachedStore: StoreWrapper? = null
    val lock = Any()

    // The store is built once, on first access, under the lock.
    operator fun getValue(thisRef: Context, property: KProperty<*>): StoreWrapper {
        return cachedStore ?: synchronized(lock) {
            // Checked again inside the lock because another thread may have built the store while
            // this one waited.
            if (cachedStore == null) {
                val appContext = thisRef.applicationContext
                val handler: CorruptionHandler? = corruptionHandler
                val migrations = migrationsProducer(appContext)
                val fileProducer = SdkLambda(appContext, 1, this)
                val storage = FileStorage(DefaultFileSystem, PathProducer(fileProducer, 5))
                val safeHandler = handler ?: FallbackHandler(7)
                val initTasks = listOf(BackgroundTask(migrations, null, 0))
                val store = StoreImpl(storage, initTasks, safeHandler, scope)
                val inner = StoreWrapper(store, 21)
                cachedStore = StoreWrapper(inner, 21)
            }
            cachedStore!!
        }
    }
}
