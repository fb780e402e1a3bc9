package app.garrevel;

/**
 * Observer of screen changes (ScreenTracker.observer).
 */
public interface ScreenListener {
}
