package app.preferences

import app.managers.SharedPreferencesManager

/** The push SDK's saved ids, switches and push tokens. */
object SdkPreferences {
    private const val DEVICE_UUID = "key_device_uuid"
    private const val INSTALLATION_ID = "key_installation_id"
    private const val UUID_DEBUG_ENABLED = "key_uuid_debug_enabled"
    private const val PUSH_TOKEN = "key_push_token_"

    var deviceUuid: String?
        get() = SharedPreferencesManager.prefs.getString(DEVICE_UUID, null)
        set(value) = SharedPreferencesManager.put(DEVICE_UUID, value)

    var installationId: String?
        get() = SharedPreferencesManager.prefs.getString(INSTALLATION_ID, null)
        set(value) = SharedPreferencesManager.put(INSTALLATION_ID, value)

    /** Initialisation is first until it has saved a device uuid. */
    fun isFirstInitialize(): Boolean = deviceUuid == null

    fun saveUuidDebugEnabled(enabled: Boolean) = SharedPreferencesManager.put(UUID_DEBUG_ENABLED, enabled)

    /** Provider name to its last token. */
    fun pushTokens(): Map<String, String> = SharedPreferencesManager.prefs.all
        .filterKeys { it.startsWith(PUSH_TOKEN) }
        .entries.associate { (key, token) -> key.removePrefix(PUSH_TOKEN) to token.toString() }

    fun savePushToken(providerName: String, token: String) = SharedPreferencesManager.put(PUSH_TOKEN + providerName, token)
}
