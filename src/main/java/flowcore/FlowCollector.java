/*
 * Declares how a collector receives one value under a continuation.
 */
package flowcore;

import coroutines.Continuation;

public interface FlowCollector {
    Object emit(Object value, Continuation continuation);
}
