/*
 * Cancellation thrown to stop a flow early, carrying the collector that asked for it.
 */
package flow;

import java.util.concurrent.CancellationException;

import flowcore.FlowCollector;

public final class AbortFlowException extends CancellationException {
    public final transient FlowCollector collector;

    public AbortFlowException(FlowCollector flowCollector) {
        super("Flow was aborted, no more elements needed");
        this.collector = flowCollector;
    }

    /**
     * Leaves an empty stack trace instead of capturing one, which keeps each throw cheap.
     */
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
