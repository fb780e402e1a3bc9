package app.handlers

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences
import app.inapp.CorruptionHandler

/** Replaces nothing: the read of a corrupt file keeps failing. */
class FallbackHandler(@Suppress("UNUSED_PARAMETER") kind: Int) : CorruptionHandler {
    override fun replacement(error: CorruptionException): Preferences = throw error
}
