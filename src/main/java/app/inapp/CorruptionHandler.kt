package app.inapp

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences

/** Handles a store whose file cannot be read. */
interface CorruptionHandler {
    /** The data written in place of the unreadable file; throwing leaves the read failing. */
    fun replacement(error: CorruptionException): Preferences
}
