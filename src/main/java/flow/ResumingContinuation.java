/*
 * Continuation that holds a suspended emit's state for a SuspendingCollector and re-enters that
 * collector's emit on resume.
 */
package flow;

import continuations.ContinuationWithInput;
import coroutines.Continuation;

public final class ResumingContinuation extends ContinuationWithInput {
    public final SuspendingCollector outer;
    public Object result;
    public Object savedValue;
    public int label;
    public SuspendingCollector owner;

    public ResumingContinuation(SuspendingCollector outer, Continuation continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while keeping its low bits, after storing the result, then
        // calls emit with a null value and this object rather than a new continuation.
        this.label |= Integer.MIN_VALUE;
        return this.outer.emit(null, this);
    }
}
