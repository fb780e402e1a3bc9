/*
 * Reads per-device values from the SDK's stored preferences and the package manager.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

import config.ConfigStore;

/** The device id the SDK made for itself, and the app's version code. */
public final class DeviceInfo {
    /**
     * Created lazily: the first call stores a random UUID under DEVICE_ID_V2, and later calls
     * return that same value. Needs ConfigStore.load to have run.
     */
    public static String getDeviceIdV2() {
        SharedPreferences prefs = ConfigStore.storage.preferences;
        String id = prefs.getString("DEVICE_ID_V2", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("DEVICE_ID_V2", id).apply();
        }
        return id;
    }

    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not found gives 0.
            return 0L;
        }
    }
}
