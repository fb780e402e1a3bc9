package core;

import exec.DelayedCallback;

/** The executor the SDK's service tasks run on. */
public final class Scheduler {
    public static final DelayedCallback instance = new DelayedCallback();
}
