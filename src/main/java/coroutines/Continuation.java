package coroutines;

/** A suspended computation's callback: a failure arrives as kotlin.ResultKt.createFailure(t). */
public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
