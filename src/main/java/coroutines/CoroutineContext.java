/*
 * A keyed set of elements that can be combined, reduced by key, looked up and folded.
 */
package coroutines;

import functions.FoldFunction;

public interface CoroutineContext {
    CoroutineContext plus(CoroutineContext other);

    CoroutineContext minusKey(ContextKey key);

    ContextElement get(ContextKey key);

    Object fold(Object initial, FoldFunction operation);
}
