// Stand-in for a popup library's state: the shown popup, the handler that times its dismissal and the dismiss task.
package popup;

import android.os.Handler;
import android.widget.PopupWindow;

public final class PopupState {
    public final PopupWindow popupWindow;
    public final Handler handler;
    public final DismissRunnable dismissRunnable;

    public PopupState(PopupWindow popupWindow, Handler handler) {
        this.popupWindow = popupWindow;
        this.handler = handler;
        this.dismissRunnable = new DismissRunnable(popupWindow);
    }
}
