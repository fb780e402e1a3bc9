// Stand-in for the in-app messaging display manager: currentMessage is the shown message view.
package fiam;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fiammodel.DismissListener;

public final class FiamManager {
    public DismissListener dismissListener;
    public Object currentMessage;

    /** Removes the shown message view from the activity's window. */
    public void dismiss(Activity activity) {
        if (currentMessage instanceof View && ((View) currentMessage).getParent() instanceof ViewGroup) {
            ((ViewGroup) ((View) currentMessage).getParent()).removeView((View) currentMessage);
        }
    }
}
