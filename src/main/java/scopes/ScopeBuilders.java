package scopes;

import coroutines.Continuation;
import coroutinesupport.ScopedCoroutine;
import kotlin.jvm.functions.Function2;

public final class ScopeBuilders {
    private ScopeBuilders() {}

    /** Runs block in a new scope over the caller's continuation and context. */
    public static Object coroutineScope(Function2<ScopedCoroutine, Continuation, Object> block, Continuation continuation) {
        return block.invoke(new ScopedCoroutine(continuation, continuation.getContext()), continuation);
    }
}
