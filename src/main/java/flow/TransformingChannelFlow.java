/*
 * Channel flow that applies a transform function while collecting its upstream, running each
 * collection through a scope built by ScopeBuilders.
 */
package flow;

import kotlin.Unit;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import flowcore.Flow;
import flowcore.FlowCollector;
import flowcore.TransformFunction;
import intrinsics.CoroutineState;
import scopes.ScopeBuilders;

public final class TransformingChannelFlow extends OperatorChannelFlow {
    public final TransformFunction transform;

    public TransformingChannelFlow(TransformFunction transform, Flow upstream, CoroutineContext context, int bufferSize, int strategy) {
        super(upstream, context, bufferSize, strategy);
        this.transform = transform;
    }

    /**
     * Keeps the same transform and upstream, so only the context, buffer size and strategy change.
     */
    @Override
    public final FusibleFlow create(CoroutineContext context, int bufferSize, int strategy) {
        return new TransformingChannelFlow(this.transform, this.upstream, context, bufferSize, strategy);
    }

    @Override
    public final Object flowCollect(FlowCollector flowCollector, Continuation continuation) {
        // Collection runs as a TransformCollectBlock given this flow and the downstream collector;
        // a suspension marker is passed back, and any other result becomes Unit.
        Object result = ScopeBuilders.coroutineScope(new TransformCollectBlock(this, flowCollector, null), continuation);
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
