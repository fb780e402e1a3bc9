package app.garrevel;

import java.util.Arrays;

/**
 * An int[] usable as a key: equality and hash follow the array's contents.
 */
public final class IntArrayKey {
    public final int[] values;

    public IntArrayKey(int[] values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayKey && Arrays.equals(values, ((IntArrayKey) other).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
