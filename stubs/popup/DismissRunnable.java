// Stand-in for a popup library's dismiss task: dismisses its popup window when run.
package popup;

import android.widget.PopupWindow;

public final class DismissRunnable implements Runnable {
    public final PopupWindow popupWindow;

    public DismissRunnable(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
