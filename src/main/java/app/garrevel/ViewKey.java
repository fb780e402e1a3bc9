/*
 * Equality and hash depend only on the key field, so timestamp and coordinates ride along without
 * affecting lookups. Two instances with equal keys match in hash-based collections, and two null
 * keys are equal with hash 0.
 */
package app.garrevel;

public final class ViewKey {
    public long timestamp;
    public int[] coordinates;
    public IntArrayKey key;

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && this.getClass() == object.getClass()) {
            IntArrayKey anotherKey = ((ViewKey) object).key;
            if (this.key != null) {
                return this.key.equals(anotherKey);
            } else {
                return anotherKey == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.key != null ? this.key.hashCode() : 0;
    }
}
