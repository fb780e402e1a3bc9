// Stand-in for a class of the Google measurement library: holds the current activity of the recording SDK.
package com.google.android.gms.internal.measurement;

import android.app.Activity;

import app.garrevel.ActivityHolder;

public final class CurrentActivity {
    public static volatile ActivityHolder holder;

    public static Activity get() {
        ActivityHolder current = holder;
        return current == null ? null : (Activity) current.activity;
    }
}
