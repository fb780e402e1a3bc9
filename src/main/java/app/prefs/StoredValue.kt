package app.prefs

/** The stored [PreferenceKeys.VALUE], or null when none is stored. */
data class StoredValue(val value: String?)
