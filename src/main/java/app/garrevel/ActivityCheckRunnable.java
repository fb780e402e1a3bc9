package app.garrevel;

import com.google.android.gms.internal.measurement.CurrentActivity;

import core.Logger;

/**
 * Kind 0 waits for CurrentActivity.get() to become non-null before installing callbacks. Other kinds report
 * going to background when no activities are counted.
 */
public final class ActivityCheckRunnable implements Runnable {
    public final int kind;
    public final ActivityLifecycleTracker owner;

    public ActivityCheckRunnable(ActivityLifecycleTracker lifecycleTracker, int kind) {
        this.kind = kind;
        this.owner = lifecycleTracker;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (CurrentActivity.get() == null) {
                    // Retries by reposting owner.resumeRunnable after 700 ms.
                    this.owner.mainHandler.postDelayed(this.owner.resumeRunnable, 700);
                    return;
                } else {
                    ActivityLifecycleTracker.installCallbacks(this.owner);
                    return;
                }
            default:
                if (this.owner.activityCount == 0) {
                    Logger.logInfoTagged("UserXActivityLifecycleCallbacks", "looks like app in background");
                    // Event 20 is sent at most once while backgroundReported stays set.
                    if (!this.owner.backgroundReported) {
                        this.owner.backgroundReported = true;
                        RecordingSession.instance.handleLifecycleEvent(20);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
