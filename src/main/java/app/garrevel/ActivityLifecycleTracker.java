/*
 * Keeps shared static state in step with the resumed activity. Each resume raises activityCount,
 * clears backgroundReported, replaces CurrentActivity.holder and CurrentFragmentManager, sets the
 * screen in ScreenTracker, streams a RESUMED event, may report the battery and posts
 * resumeRunnable. Each pause lowers the count, streams PAUSED and posts a second check one second
 * later. Destroying the current activity clears the shared holder and fragment manager.
 * installCallbacks stands apart and attaches frameCollector to whichever activity is current when
 * it is called.
 */
package app.garrevel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.internal.measurement.CurrentFragmentManager;
import com.google.android.gms.internal.measurement.CurrentActivity;

import core.Logger;
import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.streaming.events.ActivityStreamEvent;

/**
 * Follows the app's activities: the resumed one becomes the current activity and screen, and
 * when none is resumed for a while the app is reported to be in background.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One kind-0 instance is reused for every resume, while each pause posts a fresh kind-1 check.
     */
    public final Runnable resumeRunnable = new ActivityCheckRunnable(this, 0);
    public final FrameMetricsCollector frameCollector = new FrameMetricsCollector(true);
    /**
     * Rises on each resume and falls on each pause, so it is 0 between a pause and the next
     * resume.
     */
    public int activityCount;
    /** Set once background is reported; reset by the next resume. */
    public boolean backgroundReported;

    /** Registers the frame listener on the current activity's window, once per window. */
    public static void installCallbacks(ActivityLifecycleTracker tracker) {
        // Any failure getting the window or adding the listener is logged here, not thrown to the
        // caller.
        try {
            android.view.Window window = CurrentActivity.get().getWindow();
            try {
                // Removing first leaves one registration when this runs again for the same window;
                // a failed removal, as when the listener was never added, is ignored.
                window.removeOnFrameMetricsAvailableListener(tracker.frameCollector);
            } catch (Exception ignored) {
            }
            // Frame metrics are then delivered on the main thread through mainHandler.
            window.addOnFrameMetricsAvailableListener(tracker.frameCollector, tracker.mainHandler);
        } catch (Exception e) {
            Logger.logErrorWithCause("UserXActivityLifecycleCallbacks", "Unable to add frame metrics listener!", e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityCount++;
        backgroundReported = false;
        // A new holder each resume, so window state read from the previous activity is dropped.
        CurrentActivity.holder = new ActivityHolder(activity);
        // Found by reflection, since the parameter's type is a plain Activity, which has no such
        // method.
        CurrentFragmentManager.fragmentManager = ReflectUtil.invokeMethod(activity, "getSupportFragmentManager");
        CharSequence title = activity.getTitle();
        // The screen is named by the full class name, with the title (null when unset) and short
        // name; elapsedRealtime ignores wall-clock changes.
        ScreenTracker.setCurrentScreen(new ScreenInfo(activity.getClass().getName(), title == null ? null : title.toString(),
                activity.getClass().getSimpleName(), DeviceScreenType.ACTIVITY, SystemClock.elapsedRealtime()));
        StreamingService.pushEvent(new ActivityStreamEvent(SystemClock.elapsedRealtime(), activity.getClass().getName(), ActivityEventType.RESUMED));
        reportBattery(activity);
        // Posted rather than run, so the check comes after this callback has returned.
        mainHandler.post(resumeRunnable);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityCount--;
        StreamingService.pushEvent(new ActivityStreamEvent(SystemClock.elapsedRealtime(), activity.getClass().getName(), ActivityEventType.PAUSED));
        // Delayed by 1000 ms, so a quick switch to another activity has resumed it, and raised
        // activityCount, before this check runs.
        mainHandler.postDelayed(new ActivityCheckRunnable(this, 1), 1000);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is still current, so a later one that has already
        // resumed keeps its holder.
        if (CurrentActivity.get() == activity) {
            CurrentActivity.holder = null;
            CurrentFragmentManager.fragmentManager = null;
        }
    }

    /** Reads the sticky battery broadcast and reports its level, at most once a minute. */
    private static void reportBattery(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // Nothing is read while not recording. Worked: reported at 10,000 ms, a resume at 50,000
        // ms is 40,000 ms later and skips; one at 71,000 ms reads again.
        if (!RecordingSession.isRecording() || BatteryStatusReporter.batteryReported.get() && now - BatteryStatusReporter.lastReportedTime.get() < 60000) {
            return;
        }
        // A null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null.
        Intent battery = activity.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras give -1 and skip the report, as does a zero scale, which would otherwise
        // divide by zero.
        if (level >= 0 && scale > 0) {
            BatteryStatusReporter.batteryReported.set(true);
            BatteryStatusReporter.lastReportedTime.set(now);
            // Integer percent, rounded down: level 37 of scale 50 gives 3700 / 50 = 74.
            BatteryStatusReporter.reportBatteryLevel(level * 100 / scale);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
