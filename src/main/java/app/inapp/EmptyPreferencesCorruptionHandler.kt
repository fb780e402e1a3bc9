package app.inapp

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

open class EmptyPreferencesCorruptionHandler : CorruptionHandler {
    open fun handle() {
    }

    /** A corrupt file is handled, then replaced by empty preferences. */
    override fun replacement(error: CorruptionException): Preferences {
        handle()
        return emptyPreferences()
    }
}
