/*
 * Creates the recording session when this class loads, publishes it in both classes' instance
 * fields, and makes a CrashHandler the default uncaught-exception handler.
 */
package app.garrevel;

public abstract class CrashHandlerInstaller {
    public static final RecordingSession instance;

    static {
        RecordingSession.instance = new RecordingSession();
        // Remember the existing handler before installing our own
        DefaultHandlerHolder.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(0));
        instance = RecordingSession.instance;
    }
}
