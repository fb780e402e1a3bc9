// Stand-in for the in-app messaging debug logger: forwards to the app's one logger.
package logging;

import app.logging.AppLogger;

public final class DebugLog {
    private static final DebugLog TAG = new DebugLog();

    public static void log(String message) {
        AppLogger.debug(TAG, message);
    }
}
