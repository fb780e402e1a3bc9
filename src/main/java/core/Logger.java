/*
 * Writes the SDK's lines to Android's log. logError and logInfo write under the tag UserX whatever
 * the switch says. The tagged methods write under UserX: plus their tag, and only when debug
 * logging was on when the class loaded. The methods from print to warn forward to these.
 */
package core;

import android.content.SharedPreferences;
import android.util.Log;

import prefs.PrefsStore;

/** The SDK logger; the services and the recording code log through it. */
public abstract class Logger {
    /**
     * Read once, when the class loads; a later change to the DEBUG preference never reaches this
     * field.
     */
    public static final boolean debugEnabled;

    static {
        // With no store instance or no preferences at that moment, debug logging stays off for
        // good.
        PrefsStore store = PrefsStore.instance;
        boolean enabled = false;
        if (store != null) {
            SharedPreferences preferences = store.preferences;
            if (preferences != null) {
                enabled = preferences.getBoolean("DEBUG", false);
            }
        }
        debugEnabled = enabled;
    }

    public static void logError(String message) {
        Log.e("UserX", message);
    }

    public static void logErrorWithCause(String tag, String message, Throwable error) {
        if (debugEnabled) {
            Log.e("UserX:".concat(tag), message, error);
        }
    }

    public static void logThrowable(String tag, Throwable error) {
        if (debugEnabled) {
            Log.e("UserX:" + tag, "", error);
        }
    }

    public static void logInfo(String message) {
        Log.i("UserX", message);
    }

    public static void logErrorTagged(String tag, String message) {
        if (debugEnabled) {
            Log.e("UserX:".concat(tag), message);
        }
    }

    public static void logInfoTagged(String tag, String message) {
        if (debugEnabled) {
            Log.i("UserX:".concat(tag), message);
        }
    }

    public static void logWarningTagged(String tag, String message) {
        if (debugEnabled) {
            Log.w("UserX:".concat(tag), message);
        }
    }

    /**
     * Each of these forwards unchanged, so print and its siblings follow the same rules and tags
     * as their targets.
     */
    public static void print(String message) {
        logInfo(message);
    }

    public static void exception(String tag, Throwable error) {
        logThrowable(tag, error);
    }

    public static void error(String tag, String message, Throwable error) {
        logErrorWithCause(tag, message, error);
    }

    public static void debug(String tag, String message) {
        logInfoTagged(tag, message);
    }

    public static void errorMessage(String tag, String message) {
        logErrorTagged(tag, message);
    }

    public static void warn(String tag, String message) {
        logWarningTagged(tag, message);
    }
}
