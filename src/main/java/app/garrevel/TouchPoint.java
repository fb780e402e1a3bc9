/*
 * Holds a touch position in integer coordinates, with a timestamp that the two-argument
 * constructor leaves at zero.
 */
package app.garrevel;

public final class TouchPoint {
    public final int x;
    public final int y;
    public long timestamp;

    public TouchPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public TouchPoint(long timestamp, int x, int y) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }
}
