/*
 * Shared continuation with an empty context that discards whatever value it is resumed with.
 */
package flow;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;

public final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    @Override
    public final CoroutineContext getContext() {
        return EmptyContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
    }
}
