package app.prefs

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

/** A preference store that forwards to the store (or wrapper) it wraps. */
class StoreWrapper(private val target: Any, @Suppress("UNUSED_PARAMETER") kind: Int) : DataStore<Preferences> {
    @Suppress("UNCHECKED_CAST")
    private val store get() = target as DataStore<Preferences>

    override val data: Flow<Preferences> get() = store.data

    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences =
        store.updateData(transform)
}
