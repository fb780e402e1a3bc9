/*
 * A singleton with a private constructor, so INSTANCE is the only one.
 */
package coroutines;

import functions.FoldFunction;

/** The context with no elements: adding to it gives the other context. */
public final class EmptyContext implements CoroutineContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {}

    @Override
    public CoroutineContext plus(CoroutineContext other) {
        return other;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return this;
    }

    @Override
    public ContextElement get(ContextKey key) {
        // No element exists, so every lookup gives null.
        return null;
    }

    @Override
    public Object fold(Object initial, FoldFunction operation) {
        // The operation never runs; initial comes back as is.
        return initial;
    }
}
