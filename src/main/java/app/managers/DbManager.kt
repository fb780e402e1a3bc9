/*
 * Keeps the SDK's database instance and stores its Configuration as Gson JSON in the shared
 * preferences file, so a later start can read it back.
 */
package app.managers

import cloud.mindbox.mobile_sdk.models.Configuration
import cloud.mindbox.mobile_sdk.repository.MindboxDatabase_Impl
import com.google.gson.Gson

/** The SDK's database and its saved configuration, which a later start compares against. */
object DbManager {
    private const val CONFIGURATION = "key_configuration"
    private val gson = Gson()

    val mindboxDb = MindboxDatabase_Impl()

    /**
     * Parsed anew on each read; null when no configuration string is stored.
     */
    val configuration: Configuration?
        get() = SharedPreferencesManager.prefs.getString(CONFIGURATION, null)
            ?.let { gson.fromJson(it, Configuration::class.java) }

    fun saveConfiguration(configuration: Configuration) =
        SharedPreferencesManager.put(CONFIGURATION, gson.toJson(configuration))
}
