package timer;

import java.util.TimerTask;

/** The session's delayed task and what it waits to send. */
public final class DelayedCallback {
    public Object pending;
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
        }
    };

    public TimerTask getTask() {
        return task;
    }
}
