/*
 * Coroutine context that carries an exception beside a wrapped context and forwards all four
 * context operations to that context.
 */
package flow;

import coroutines.ContextElement;
import coroutines.ContextKey;
import coroutines.CoroutineContext;
import functions.FoldFunction;

public final class ExceptionalContext implements CoroutineContext {
    public final CoroutineContext context;
    public final Throwable exception;

    public ExceptionalContext(Throwable exception, CoroutineContext context) {
        this.exception = exception;
        this.context = context;
    }

    /**
     * Combining contexts or removing a key returns the wrapped context's result as is, so the
     * exception is not carried into the new context.
     */
    @Override
    public final CoroutineContext plus(CoroutineContext other) {
        return this.context.plus(other);
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        return this.context.minusKey(key);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return this.context.get(key);
    }

    @Override
    public final Object fold(Object initial, FoldFunction operation) {
        return this.context.fold(initial, operation);
    }
}
