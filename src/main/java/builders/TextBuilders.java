/*
 * Joins two strings into a new mutable StringBuilder.
 */
package builders;

public abstract class TextBuilders {

    public static StringBuilder of(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
