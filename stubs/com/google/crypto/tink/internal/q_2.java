// Stand-in for q_2 of the crypto library: as the recording SDK calls it, whether the last configs
// allowed trigger mode.
package com.google.crypto.tink.internal;

import config.ConfigStore;

public final class q_2 {
    public static boolean a() {
        return ConfigStore.storage.preferences.getBoolean("ALLOW_TRIGGER_MODE", false);
    }
}
