/*
 * Reads and writes remote session settings in a Preferences DataStore, one typed key per setting.
 * Each read takes the store's current snapshot through data.first(), and each write is a single
 * edit transaction.
 */
package app.sessions

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first

/** The cached session settings fetched from the remote config, kept in a preferences store. */
class SettingsCacheStore(private val dataStore: DataStore<Preferences>) {
    /** A null value removes the cached one. */
    suspend fun <T> updateConfigValue(key: Preferences.Key<T>, value: T?) {
        // Removing on null means a later configValue returns null rather than a stale cached
        // value.
        dataStore.edit { if (value != null) it[key] = value else it.remove(key) }
    }

    /**
     * Suspends until the store yields its first snapshot; a missing key gives null.
     */
    suspend fun <T> configValue(key: Preferences.Key<T>): T? = dataStore.data.first()[key]

    companion object {
        val SESSIONS_ENABLED = booleanPreferencesKey("sessions_enabled")
        val SESSION_TIMEOUT_SECONDS = intPreferencesKey("session_timeout_seconds")
        val SAMPLING_RATE = doublePreferencesKey("sampling_rate")
        val CACHE_DURATION_SECONDS = intPreferencesKey("cache_duration")
        val CACHE_UPDATED_TIME = longPreferencesKey("cache_updated_time")
    }
}
