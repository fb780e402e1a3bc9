/*
 * Declares the single operation of a flow: collecting its values into a collector.
 */
package flowcore;

import coroutines.Continuation;

public interface Flow {
    Object collect(FlowCollector collector, Continuation continuation);
}
