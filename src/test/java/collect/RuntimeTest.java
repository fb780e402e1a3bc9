/*
 * Tests of the list and set base classes in collect. Anonymous subclasses supply only size and
 * element access, which shows how the public methods route to those hooks and how SubList checks
 * its ranges.
 */
package collect;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

public class RuntimeTest {
    @Test
    public void subListReadsAndChecks() {
        IndexedList l = new IndexedList() {
            public int getSize() { return 6; }
            public Object get(int i) { return "abcdef".charAt(i); }
        };
        SubList sub = new SubList(l, 3, 5);
        assertEquals("[d, e]", sub.toString());
        // Indexes are checked against the sublist's own size: the range 3 to 5 holds two elements,
        // so index 2 fails.
        assertEquals("index: 2, size: 2", assertThrows(IndexOutOfBoundsException.class, () -> sub.get(2)).getMessage());
        assertEquals("fromIndex: 4, toIndex: 7, size: 6",
                assertThrows(IndexOutOfBoundsException.class, () -> new SubList(l, 4, 7)).getMessage());
        // A range past the backing size fails with IndexOutOfBoundsException and a reversed range
        // with IllegalArgumentException. The sublist rejects add.
        assertEquals("fromIndex: 4 > toIndex: 3", assertThrows(IllegalArgumentException.class, () -> new SubList(l, 4, 3)).getMessage());
        assertThrows(UnsupportedOperationException.class, () -> sub.add("x"));
    }

    @Test
    public void basesRouteToSubclass() {
        List<Object> removed = new ArrayList<>();
        BaseList list = new BaseList() {
            public int getSize() { return 7; }
            public Object get(int i) { return i; }
            public Object removeAt(int i) { removed.add(i); return "r" + i; }
        };
        assertEquals(7, list.size());
        // remove(int) forwards to removeAt and returns its value, and size() reads getSize.
        assertEquals("r2", list.remove(2));
        assertEquals(Arrays.asList(2), removed);
        BaseSet set = new BaseSet(0) {
            public int getSize() { return 4; }
            public Iterator iterator() { return Collections.emptyIterator(); }
        };
        assertEquals(4, set.size());
    }
}
