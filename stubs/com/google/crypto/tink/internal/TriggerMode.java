// Stand-in for a class of the crypto library: as the recording SDK calls it, whether the last configs
// allowed trigger mode.
package com.google.crypto.tink.internal;

import config.ConfigStore;

public final class TriggerMode {
    public static boolean isAllowed() {
        return ConfigStore.storage.preferences.getBoolean("ALLOW_TRIGGER_MODE", false);
    }
}
