package prefs;

import android.content.SharedPreferences;

/** The SDK's preferences, as loaded last. */
public final class PrefsStore {
    public static PrefsStore instance;
    public final SharedPreferences preferences;

    public PrefsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
