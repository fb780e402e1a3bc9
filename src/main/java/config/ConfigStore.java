/*
 * Holds one static PrefsStore over the app's private preferences file and reads or writes single
 * settings through it. load must run before any other method, since each one dereferences storage.
 * Writes use apply, so they reach memory at once and disk later.
 */
package config;

import android.content.Context;

import prefs.PrefsStore;

/** The SDK's stored settings: the API key and the values the last configs reply gave. */
public final class ConfigStore {
    public static PrefsStore storage;

    /** Opens the SDK's preferences of this context; they also feed the logger's DEBUG flag. */
    public static void load(Context context) {
        storage = new PrefsStore(context.getApplicationContext().getSharedPreferences("userx_sdk", Context.MODE_PRIVATE));
        // Logger reads DEBUG from this shared instance only once, at its class load, so load must
        // run before Logger is first used for a stored DEBUG value to take effect.
        PrefsStore.instance = storage;
    }

    public static String getApiKey() {
        // An unset key gives an empty string, not null.
        return storage.preferences.getString("API_KEY", "");
    }

    public static void setFps(int fps) {
        storage.preferences.edit().putInt("FPS", fps).apply();
    }

    public static void setSendingMethod(String sendingMethod) {
        storage.preferences.edit().putString("SENDING_METHOD", sendingMethod).apply();
    }

    public static void setCrashlyticsEnabled(boolean value) {
        putBoolean("CRASHLYTICS_ENABLED", value);
    }

    public static void setGoogleAnalyticsEnabled(boolean value) {
        putBoolean("GOOGLE_ANALYTICS_ENABLED", value);
    }

    public static void setNeedToUploadAppIcon(boolean value) {
        putBoolean("NEED_TO_UPLOAD_APP_ICON", value);
    }

    public static void setDebug(boolean value) {
        putBoolean("DEBUG", value);
    }

    public static void setScreensCompareDisabled(boolean value) {
        putBoolean("SCREENS_COMPARE_DISABLED", value);
    }

    public static void setAllowTriggerMode(boolean value) {
        putBoolean("ALLOW_TRIGGER_MODE", value);
    }

    private static void putBoolean(String key, boolean value) {
        storage.preferences.edit().putBoolean(key, value).apply();
    }
}
