/*
 * Abstract list base whose final size and remove-by-index delegate to getSize and removeAt, which
 * subclasses must supply.
 */
package collect;

import java.util.AbstractList;
import java.util.List;

import markers.MappedMarker;

public abstract class BaseList extends AbstractList implements List, MappedMarker {
    public BaseList() {}

    @Override
    public final Object remove(int index) {
        return removeAt(index);
    }

    public abstract Object removeAt(int index);

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();

    public BaseList(int marker) {}
}
