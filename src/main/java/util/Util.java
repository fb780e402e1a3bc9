/*
 * A shared zero-length byte array that can be reused instead of allocating a new one.
 */
package util;

public final class Util {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private Util() {}
}
