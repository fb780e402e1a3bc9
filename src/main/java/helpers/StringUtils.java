package helpers;

public abstract class StringUtils {

    /** Null-safe string equality; two nulls are equal. */
    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
