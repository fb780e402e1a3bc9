/*
 * Collector that passes each emitted value to the producer scope's send.
 */
package flow;

import kotlin.Unit;
import channels.ProducerScope;
import channels.Sender;
import coroutines.Continuation;
import flowcore.FlowCollector;
import intrinsics.CoroutineState;

public final class ForwardingCollector implements FlowCollector {
    public final Sender delegate;

    public ForwardingCollector(ProducerScope producerScope) {
        this.delegate = producerScope;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Object result = this.delegate.send(value, continuation);
        // Returns the suspension marker when send suspends; otherwise emit completes with Unit.
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
