package textutil;

public final class TextJoin {
    private TextJoin() {}

    /** prefix + a + middle + b. */
    public static String joinInts(String prefix, int a, int b, String middle) {
        return prefix + a + middle + b;
    }
}
