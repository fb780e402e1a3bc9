/*
 * Opens the SDK's private preferences file and writes single values into it; init must run first,
 * as reading the lateinit prefs before then throws.
 */
package app.managers

import android.content.Context
import android.content.SharedPreferences

/** The push SDK's preferences file; AppContainer.init opens it. */
object SharedPreferencesManager {
    const val NAME = "push_sdk_preferences"

    lateinit var prefs: SharedPreferences
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * A null value removes the key.
     */
    fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
