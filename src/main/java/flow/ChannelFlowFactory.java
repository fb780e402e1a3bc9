/*
 * Flow that builds a flow for a given context, buffer size and strategy.
 */
package flow;

import coroutines.CoroutineContext;
import flowcore.Flow;

public interface ChannelFlowFactory extends Flow {
    Flow createFlow(CoroutineContext context, int bufferSize, int strategy);
}
