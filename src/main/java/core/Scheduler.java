package core;

import exec.SerialExecutor;

/** The executor the SDK's service tasks run on. */
public final class Scheduler {
    public static final SerialExecutor instance = new SerialExecutor();
}
