/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package app.garrevel;

public interface OnDoneListener {
    void onDone();
}
