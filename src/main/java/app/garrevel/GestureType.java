package app.garrevel;

/** The kinds of recorded gesture. */
public enum GestureType {
    TAP
}
