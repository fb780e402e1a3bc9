/*
 * Holds a rectangle as four public, mutable int edges, all zero after the no-argument constructor.
 * toString prints them in the order left, top, right, bottom.
 */
package pro.userx;

/** A view's rectangle on the screen. */
public final class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds() {
    }

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "Bounds{" + left + ", " + top + ", " + right + ", " + bottom + '}';
    }
}
