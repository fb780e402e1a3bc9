/*
 * Declares a fold step that combines an accumulator with one context element and returns the
 * result.
 */
package functions;

import coroutines.ContextElement;

public interface FoldFunction {
    Object invoke(Object acc, ContextElement element);
}
