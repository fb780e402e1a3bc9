package intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutineState {
    /** Returned by a suspending call that did suspend; Kotlin's own marker. */
    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    private CoroutineState() {}
}
