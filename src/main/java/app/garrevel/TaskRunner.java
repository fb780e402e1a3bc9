/*
 * Runs one numbered action against the server on whatever thread executes it, taking the action's
 * inputs from the Bundle. Whether the action succeeds, throws or is unknown, the listener's onDone
 * runs when it ends.
 */
package app.garrevel;

import android.content.Context;
import android.os.Bundle;

import core.Logger;
import tasks.TaskActions;

/** Runs one service action against the server, then tells the listener it is done. */
public final class TaskRunner implements Runnable {
    private final int action;
    private final Context context;
    private final Bundle extras;
    private final OnDoneListener listener;

    public TaskRunner(int action, Context context, Bundle extras, OnDoneListener listener) {
        this.action = action;
        this.context = context;
        this.extras = extras;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            ServerSyncTask task = new ServerSyncTask(context);
            switch (action) {
                case TaskActions.UPLOAD_SESSION:
                    task.uploadPendingData(extras.getString("STREAM_NAME"), extras.getBoolean("NEED_ZIP"));
                    break;
                case TaskActions.REQUEST_CONFIGS:
                    // A missing RECORD_RULE key falls back to the empty JSON object "{}".
                    task.downloadConfigs(extras.getString("RECORD_RULE", "{}"));
                    break;
                case TaskActions.UPLOAD_APP_ICON:
                    task.uploadAppIcon();
                    break;
                default:
                    // An unknown action is only logged; nothing throws.
                    Logger.logInfoTagged("TaskRunner", "unknown action: " + action);
            }
        } catch (Throwable t) {
            // Catching Throwable means an Error is also logged, and the run still reaches onDone.
            Logger.logErrorWithCause("TaskRunner", "task failed: " + TaskActions.nameOf(action), t);
        } finally {
            // The finally block calls onDone on every path, once per run.
            listener.onDone();
        }
    }
}
