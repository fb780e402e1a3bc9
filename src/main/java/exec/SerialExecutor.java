/*
 * Core and maximum pool size 1 with an unbounded LinkedBlockingQueue, so extra tasks wait their
 * turn instead of being rejected for lack of room.
 */
package exec;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** One background thread that runs the SDK's tasks in order. */
public final class SerialExecutor {
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "userx-tasks");
                // A daemon thread does not on its own keep the process's JVM alive.
                thread.setDaemon(true);
                return thread;
            });
}
