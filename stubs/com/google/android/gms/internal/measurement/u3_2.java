// Stand-in for u3_2 of the Google measurement library: holds the current activity of the recording SDK.
package com.google.android.gms.internal.measurement;

import android.app.Activity;

import app.garrevel.ActivityHolder;

public final class u3_2 {
    public static volatile ActivityHolder b;

    public static Activity c() {
        ActivityHolder holder = b;
        return holder == null ? null : (Activity) holder.activity;
    }
}
