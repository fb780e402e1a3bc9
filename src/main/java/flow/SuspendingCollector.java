package flow;

import flowcore.FlowCollector;

/** A collector whose emit is resumed through a ResumingContinuation. */
public interface SuspendingCollector extends FlowCollector {
}
