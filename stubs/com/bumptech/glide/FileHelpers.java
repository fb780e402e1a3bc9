// Stand-in for a class of the Glide library: file helpers and a preference key factory.
package com.bumptech.glide;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.io.File;

public final class FileHelpers {
    private FileHelpers() {
    }

    /** The size in bytes of a file, or of everything under a folder. */
    public static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }

    /** A string preference key of the given name. */
    public static Preferences.Key<String> stringKey(String name) {
        return PreferencesKeys.stringKey(name);
    }

    /** Deletes a file, or a folder with everything under it. */
    public static void deleteRecursively(String path) {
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
