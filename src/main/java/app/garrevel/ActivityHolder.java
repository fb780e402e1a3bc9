package app.garrevel;

import android.app.Activity;

/**
 * The current activity and the window state read from it (a support.WindowState, built lazily).
 */
public final class ActivityHolder {
    public Object activity;
    public Object windowState;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
