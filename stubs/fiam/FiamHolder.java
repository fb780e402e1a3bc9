// Stand-in for the in-app messaging display's holder: the manager and the activity the message is shown on.
package fiam;

import android.app.Activity;

public final class FiamHolder {
    public final FiamManager manager;
    public final Activity activity;

    public FiamHolder(FiamManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }
}
