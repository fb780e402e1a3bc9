package cache;

import prefs.SntpPrefs;
import sntp.SyncState;

import java.util.concurrent.atomic.AtomicLong;

/** The SNTP disk cache: the last synced time kept in preferences, when a store is set. */
public final class SntpDiskCache {
    public Object store;

    public SntpDiskCache(char unused, int kind) {
    }

    public boolean isStoreMissing() {
        return store == null;
    }

    public void save(SyncState state) {
        if (isStoreMissing()) {
            return;
        }
        long sntpTime = ((AtomicLong) state.sntpTime).get();
        long uptime = ((AtomicLong) state.deviceUptime).get();
        ((SntpPrefs) store).prefs.edit().putLong("cached_boot_time", sntpTime - uptime)
                .putLong("cached_device_uptime", uptime).putLong("cached_sntp_time", sntpTime).apply();
    }
}
