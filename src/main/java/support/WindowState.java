package support;

/**
 * The window manager state read from an activity: WindowManagerGlobal, its root list and its
 * params list.
 */
public final class WindowState {
    public final int kind;
    public Object globalManager;
    public Object roots;
    public Object params;

    public WindowState(int kind) {
        this.kind = kind;
    }
}
