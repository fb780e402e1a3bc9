/*
 * Acts as the block a coroutine scope runs for a transforming flow: it collects the owner's
 * upstream flow and hands each upstream value to the owner's transform, together with the
 * downstream collector.
 */
package flow;

import coroutines.Continuation;
import coroutinesupport.ScopedCoroutine;
import flowcore.FlowCollector;
import kotlin.jvm.functions.Function2;

/** The coroutineScope block of TransformingChannelFlow: runs the transform on each upstream value. */
public final class TransformCollectBlock implements Function2<ScopedCoroutine, Continuation, Object> {
    public final TransformingChannelFlow owner;
    public final FlowCollector downstream;
    public final Continuation completion;

    public TransformCollectBlock(TransformingChannelFlow owner, FlowCollector downstream, Continuation completion) {
        this.owner = owner;
        this.downstream = downstream;
        this.completion = completion;
    }

    @Override
    public Object invoke(ScopedCoroutine scope, Continuation continuation) {
        // Each upstream emit is routed to owner.transform, so the transform decides which values,
        // and how many, reach downstream. Its return value, which may be the suspension marker,
        // goes back as the result of that emit.
        return owner.upstream.collect((value, emitContinuation) -> owner.transform.invoke(downstream, value, emitContinuation), continuation);
    }
}
