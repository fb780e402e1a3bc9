package app.garrevel;

/**
 * The no-arg form means a hidden keyboard with all zeros. ScreenshotUtils passes the keyboard
 * height as top.
 */
public final class KeyboardInfo {
    public final boolean visible;
    public final int top;
    public final int bottom;
    public final int width;

    public KeyboardInfo() {
        this.visible = false;
        this.top = 0;
        this.bottom = 0;
        this.width = 0;
    }

    public KeyboardInfo(int top, int bottom, int width) {
        this.visible = true;
        this.top = top;
        this.bottom = bottom;
        this.width = width;
    }
}
