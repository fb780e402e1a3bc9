/*
 * Abstract set base whose final size delegates to getSize, which subclasses supply.
 */
package collect;

import java.util.AbstractSet;
import java.util.Set;

import markers.MappedMarker;

public abstract class BaseSet extends AbstractSet implements Set, MappedMarker {
    public BaseSet() {}

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();

    public BaseSet(int marker) {}
}
