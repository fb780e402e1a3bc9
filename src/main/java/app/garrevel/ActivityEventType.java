package app.garrevel;

/** The activity phases written to the stream. */
public enum ActivityEventType {
    RESUMED,
    PAUSED
}
