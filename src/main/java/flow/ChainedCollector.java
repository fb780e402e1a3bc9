package flow;

import flowcore.FlowCollector;

/** A collector whose emit is resumed through a SuspendingContinuation. */
public interface ChainedCollector extends FlowCollector {
}
