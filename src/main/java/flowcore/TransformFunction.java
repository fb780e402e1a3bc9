/*
 * Declares a transform step that gets the downstream collector, one value and a continuation.
 */
package flowcore;

import coroutines.Continuation;

public interface TransformFunction {
    Object invoke(FlowCollector downstream, Object value, Continuation continuation);
}
