package collect;

import java.util.RandomAccess;

import checks.RangeChecks;
import textutil.TextJoin;

public final class SubList extends IndexedList implements RandomAccess {
    public final IndexedList list;
    public final int offset;
    public final int size;

    /**
     * The range is checked against the backing list's size only here; size is fixed even if the
     * backing list later changes.
     */
    public SubList(IndexedList _list, int _offset, int _endIndex) {
        super(0);
        this.list = _list;
        this.offset = _offset;
        RangeChecks.checkRange(_offset, _endIndex, _list.getSize());
        this.size = _endIndex - _offset;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int index) {
        // Indexes are relative to offset: with offset 3, index 1 reads element 4 of the backing
        // list.
        int currentSize = this.size;
        if (index < 0 || index >= currentSize) {
            throw new IndexOutOfBoundsException(TextJoin.joinInts("index: ", index, currentSize, ", size: "));
        }
        return this.list.get(this.offset + index);
    }
}
