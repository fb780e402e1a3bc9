// Stand-in for d_2 of the Glide library: file helpers and a preference key factory.
package com.bumptech.glide;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.io.File;

public final class d_2 {
    private d_2() {
    }

    /** The size in bytes of a file, or of everything under a folder. */
    public static long a(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += a(child);
                }
            }
            return size;
        }
        return file.length();
    }

    /** A string preference key of the given name. */
    public static Preferences.Key<String> c(String name) {
        return PreferencesKeys.stringKey(name);
    }

    /** Deletes a file, or a folder with everything under it. */
    public static void d(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
