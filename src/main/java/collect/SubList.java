/*
 * View over a range of another IndexedList that maps each index to the backing list by a fixed
 * offset.
 */
package collect;

import java.util.RandomAccess;

import checks.RangeChecks;
import textutil.TextJoin;

public final class SubList extends IndexedList implements RandomAccess {
    public final IndexedList list;
    public final int offset;
    public final int size;

    public SubList(IndexedList list, int offset, int endIndex) {
        super(0);
        this.list = list;
        this.offset = offset;
        // The range is checked against the backing list's size only at construction; the stored
        // size does not follow later changes there.
        RangeChecks.checkRange(offset, endIndex, list.getSize());
        this.size = endIndex - offset;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(TextJoin.joinInts("index: ", index, this.size, ", size: "));
        }
        // With offset 3, index 2 reads element 5 of the backing list.
        return this.list.get(this.offset + index);
    }
}
