/*
 * Immutable snapshot of the soft keyboard. The three-argument form marks it visible and stores its
 * height, the root view's bottom and the root view's width, all in pixels.
 */
package app.garrevel;

/**
 * The no-arg form means a hidden keyboard with all zeros.
 */
public final class KeyboardInfo {
    public final boolean visible;
    public final int height;
    public final int bottom;
    public final int width;

    public KeyboardInfo() {
        this.visible = false;
        this.height = 0;
        this.bottom = 0;
        this.width = 0;
    }

    public KeyboardInfo(int height, int bottom, int width) {
        this.visible = true;
        this.height = height;
        this.bottom = bottom;
        this.width = width;
    }
}
