package app.garrevel;

import java.util.ArrayList;

/**
 * Raw-typed ArrayList subclass that adds no members.
 */
public final class EventList extends ArrayList {}
