package app.garrevel;

import java.util.ArrayList;

/**
 * A list of view class names: a raw-typed ArrayList subclass that adds no members.
 */
public final class ViewClassNames extends ArrayList {}
