/*
 * Holds one process-wide atomic counter starting at 0 and one atomic flag starting false, shared
 * through static fields.
 */
package app.garrevel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SharedCounters {
   public static final AtomicInteger counter = new AtomicInteger(0);
   public static final AtomicBoolean flag = new AtomicBoolean(false);
}
