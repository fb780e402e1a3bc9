package flow;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;
import flowcore.Flow;
import flowcore.FlowCollector;

/**
 * A fusible flow over an upstream flow, collected in the collector's own thread; bufferSize and
 * strategy are kept for create() only. A non-empty context is added to the collector's.
 */
public abstract class OperatorChannelFlow extends FusibleFlow {
    public final Flow upstream;

    public OperatorChannelFlow(Flow upstream, CoroutineContext context, int bufferSize, int strategy) {
        super(context, bufferSize, strategy);
        this.upstream = upstream;
    }

    public abstract Object flowCollect(FlowCollector collector, Continuation continuation);

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        if (context != EmptyContext.INSTANCE) {
            continuation = new ContextContinuation(continuation, continuation.getContext().plus(context));
        }
        return flowCollect(collector, continuation);
    }
}
