/*
 * Shared collector that ignores every value and completes at once with Unit.
 */
package flow;

import kotlin.Unit;
import coroutines.Continuation;
import flowcore.FlowCollector;

public final class NoOpCollector implements FlowCollector {
    public static final NoOpCollector INSTANCE = new NoOpCollector();

    @Override
    public final Object emit(Object value, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
