/*
 * Continuation that holds a suspended emit's state for a ChainedCollector and re-enters that
 * collector's emit on resume.
 */
package flow;

import continuations.ContinuationWithInput;
import coroutines.Continuation;

public final class SuspendingContinuation extends ContinuationWithInput {
    public final ChainedCollector owner;
    public Object result;
    public int label;

    public SuspendingContinuation(ChainedCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The result is stored and the sign bit set, keeping the low bits, before emit is
        // re-entered with this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
