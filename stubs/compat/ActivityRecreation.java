// Stand-in for the support library's activity-recreation helper: the main handler and the framework members it
// reaches by reflection (null where this platform level lacks them).
package compat;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Looks up, once at class load, Activity's mMainThread and mToken fields and ActivityThread's stop
 * and relaunch methods by reflection, each made accessible or left null if lookup fails; relaunch
 * is sought only on API 26–27.
 */
public final class ActivityRecreation {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Class<?> activityThread = activityThreadClass();
    public static final Field activityThreadField = field("mMainThread");
    public static final Field tokenField = field("mToken");
    public static final Method performStopMethod =
            method("performStopActivity", IBinder.class, boolean.class, String.class);
    public static final Method performStopLegacyMethod = method("performStopActivity", IBinder.class, boolean.class);
    public static final Method relaunchMethod =
            Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
            ? method("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;

    private ActivityRecreation() {}

    private static Class<?> activityThreadClass() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field field(String name) {
        try {
            Field f = Activity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method method(String name, Class<?>... types) {
        try {
            Method m = activityThread.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }
}
