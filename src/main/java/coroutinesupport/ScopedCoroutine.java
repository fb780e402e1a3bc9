package coroutinesupport;

import java.util.concurrent.CancellationException;

import coroutines.Continuation;
import coroutines.CoroutineContext;

/**
 * The coroutine behind a coroutineScope block: it keeps the caller's continuation and context and
 * records the first cause it was cancelled with.
 */
public class ScopedCoroutine {
    public final Continuation continuation;
    public final CoroutineContext context;
    public volatile Throwable cancelCause;

    public ScopedCoroutine(Continuation continuation, CoroutineContext context) {
        this.continuation = continuation;
        this.context = context;
    }

    /** Whether a child's failure is dealt with here; cancellations are, others cancel the scope. */
    public boolean handles(Throwable cause) {
        if (cause instanceof CancellationException) {
            return true;
        }
        return cancelWith(cause);
    }

    protected synchronized boolean cancelWith(Throwable cause) {
        if (cancelCause == null) {
            cancelCause = cause;
        }
        return true;
    }
}
