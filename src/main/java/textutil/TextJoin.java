/*
 * Joins text and ints in a fixed order; for example, ("x", 3, 4, "-") gives "x3-4".
 */
package textutil;

public final class TextJoin {
    private TextJoin() {}

    /** prefix + first + middle + second. */
    public static String joinInts(String prefix, int first, int second, String middle) {
        return prefix + first + middle + second;
    }
}
