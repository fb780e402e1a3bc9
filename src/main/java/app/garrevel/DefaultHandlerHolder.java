package app.garrevel;

/** The uncaught-exception handler that was in place before the SDK's own. */
public final class DefaultHandlerHolder {
    public static Thread.UncaughtExceptionHandler previousHandler;
}
