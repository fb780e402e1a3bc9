/*
 * Reports the battery level as a system event on the streaming channel, but only while an activity
 * is current.
 */
package app.garrevel;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.internal.measurement.CurrentActivity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import pro.userx.streaming.events.SystemEventStreamEvent;

public abstract class BatteryStatusReporter {
    public static final AtomicLong lastReportedTime = new AtomicLong(0);
    public static final AtomicBoolean batteryReported = new AtomicBoolean(false);

    /**
     * Pushes a BATTERY_STATUS event with the level and a fixed "UNKNOWN" state. The event is
     * dropped when CurrentActivity.get() returns null.
     */
    public static void reportBatteryLevel(final int batteryLevel) {
        final Activity currentActivity = CurrentActivity.get();

        if (currentActivity != null) {
            HashMap<String, String> batteryData = new HashMap<>();
            batteryData.put("level", String.valueOf(batteryLevel));
            batteryData.put("state", "UNKNOWN");
            // The event time is SystemClock.elapsedRealtime(), which counts from boot, not
            // wall-clock time, so it lines up with other boot-relative event timestamps.
            StreamingService.pushEvent(new SystemEventStreamEvent(
                    SystemClock.elapsedRealtime(),
                    "BATTERY_STATUS",
                    batteryData
            ));
        }
    }
}
