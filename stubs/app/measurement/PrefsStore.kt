// Stand-in for the Google measurement preference store.
package app.measurement

import android.content.Context
import android.content.SharedPreferences

class PrefsStore(private val context: Context) {
    private var preferences: SharedPreferences? = null

    /** Opens the preferences on first use. */
    fun checkState() {
        if (preferences == null) preferences = context.getSharedPreferences("measurement.prefs", Context.MODE_PRIVATE)
    }

    fun preferences(): SharedPreferences = checkNotNull(preferences) { "checkState() not called" }
}
