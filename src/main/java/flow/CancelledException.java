/*
 * Cancellation exception with a message only, which, like AbortFlowException, records no stack
 * trace.
 */
package flow;

import java.util.concurrent.CancellationException;

public final class CancelledException extends CancellationException {
    public CancelledException(String message) {
        super(message);
    }

    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
