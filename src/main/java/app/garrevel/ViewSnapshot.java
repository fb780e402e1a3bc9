package app.garrevel;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/**
 * A shown root window: its root view, its bounds on screen and its layout params.
 */
public final class ViewSnapshot {
    public final View view;
    public final Rect bounds;
    public final WindowManager.LayoutParams params;

    public ViewSnapshot(View view, Rect bounds, WindowManager.LayoutParams params) {
        this.view = view;
        this.bounds = bounds;
        this.params = params;
    }
}
