// Stand-in for the messaging library's queue of strings kept in shared preferences under one key.
package prefs

import android.content.SharedPreferences
import java.util.ArrayDeque

class PersistentQueue(val preferences: SharedPreferences, val key: String, val separator: String) {
    val items = ArrayDeque<String>()
}
