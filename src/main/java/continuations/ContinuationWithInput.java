package continuations;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import intrinsics.CoroutineState;
import kotlin.ResultKt;

/**
 * Base of a state machine's continuation: resuming runs invokeSuspend again and, unless it
 * suspends once more, hands its result (or failure) to the completion.
 */
public abstract class ContinuationWithInput implements Continuation {
    protected final Continuation completion;

    public ContinuationWithInput(Continuation completion) {
        this.completion = completion;
    }

    protected abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
        } catch (Throwable t) {
            outcome = ResultKt.createFailure(t);
        }
        if (outcome == CoroutineState.COROUTINE_SUSPENDED) {
            return;
        }
        completion.resumeWith(outcome);
    }
}
