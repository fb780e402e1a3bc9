package flow;

import coroutines.CoroutineContext;
import flowcore.Flow;

/** A flow with a context, buffer size and strategy that can be fused into a variant of itself. */
public abstract class FusibleFlow implements ChannelFlowFactory {
    public final CoroutineContext context;
    public final int bufferSize;
    public final int strategy;

    public FusibleFlow(CoroutineContext context, int bufferSize, int strategy) {
        this.context = context;
        this.bufferSize = bufferSize;
        this.strategy = strategy;
    }

    public abstract FusibleFlow create(CoroutineContext context, int bufferSize, int strategy);

    /** This flow's own context elements win over the given ones. */
    @Override
    public Flow createFlow(CoroutineContext context, int bufferSize, int strategy) {
        CoroutineContext newContext = context.plus(this.context);
        if (newContext.equals(this.context) && bufferSize == this.bufferSize && strategy == this.strategy) {
            return this;
        }
        return create(newContext, bufferSize, strategy);
    }
}
