package prefs;

import android.content.SharedPreferences;

/** The preferences the SNTP disk cache keeps its times in. */
public final class SntpPrefs {
    public SharedPreferences prefs;
}
