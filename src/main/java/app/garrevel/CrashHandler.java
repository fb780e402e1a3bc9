package app.garrevel;

import android.util.Log;

/** Writes a crash to the open stream as a LOG event, then hands it to the previous handler. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public CrashHandler(int kind) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            StreamingService.pushLogEvent("Crash: " + Log.getStackTraceString(error));
        } finally {
            Thread.UncaughtExceptionHandler previous = DefaultHandlerHolder.previousHandler;
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
