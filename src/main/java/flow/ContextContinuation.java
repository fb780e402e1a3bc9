/*
 * Continuation that forwards each result to a delegate while reporting its own context instead of
 * the delegate's.
 */
package flow;

import continuations.StackFrame;
import coroutines.Continuation;
import coroutines.CoroutineContext;

public final class ContextContinuation implements Continuation, StackFrame {
    public final Continuation delegate;
    public final CoroutineContext context;

    public ContextContinuation(Continuation delegate, CoroutineContext context) {
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * Exposes the delegate as the caller frame only when it is itself a stack frame; otherwise
     * returns null.
     */
    @Override
    public final StackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof StackFrame) {
            return (StackFrame) continuation;
        }
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object result) {
        this.delegate.resumeWith(result);
    }
}
