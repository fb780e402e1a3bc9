/*
 * Scoped coroutine that treats a CancelledException as handled and passes any other cause to
 * cancelWith, returning its answer.
 */
package flow;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutinesupport.ScopedCoroutine;

public final class CancellationAwareHandler extends ScopedCoroutine {
    @Override
    public final boolean handles(Throwable cause) {
        if (cause instanceof CancelledException) {
            return true;
        }
        return cancelWith(cause);
    }

    public CancellationAwareHandler(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }
}
