package app.prefs

import androidx.datastore.preferences.core.stringPreferencesKey

/** The keys of the preference store. */
object PreferenceKeys {
    val VALUE = stringPreferencesKey("value")
}
