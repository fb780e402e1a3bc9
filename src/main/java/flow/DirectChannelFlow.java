/*
 * Channel flow whose collection runs the upstream flow straight into the collector. Its create
 * rebuilds it around the same upstream with new settings.
 */
package flow;

import kotlin.Unit;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import flowcore.Flow;
import flowcore.FlowCollector;
import intrinsics.CoroutineState;

public final class DirectChannelFlow extends OperatorChannelFlow {
    public DirectChannelFlow(Flow upstream, CoroutineContext context, int bufferSize, int strategy) {
        super(upstream, context, bufferSize, strategy);
    }

    @Override
    public final FusibleFlow create(CoroutineContext context, int bufferSize, int strategy) {
        return new DirectChannelFlow(this.upstream, context, bufferSize, strategy);
    }

    @Override
    public final Object flowCollect(FlowCollector flowCollector, Continuation continuation) {
        // The suspension marker is passed back unchanged so the caller suspends too; any other
        // result completes as Unit.
        Object result = this.upstream.collect(flowCollector, continuation);
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
