package collect;

import java.util.AbstractList;
import java.util.List;

import markers.MappedMarker;

/**
 * Read-only list base: size() is final and delegates to getSize(); the mutators throw as
 * AbstractList's do.
 */
public abstract class IndexedList extends AbstractList implements List, MappedMarker {
    public IndexedList() {}

    /** The int argument is ignored. */
    public IndexedList(int marker) {}

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();
}
