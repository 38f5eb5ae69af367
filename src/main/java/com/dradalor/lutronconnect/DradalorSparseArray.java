package com.dradalor.lutronconnect;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Map from integer ids (integration ids, component ids, wire values) to objects, kept in key
 * order like a SparseArray, so that {@link #keyAt(int)} walks the keys from the smallest up.
 * get gives null for a key that is not present.
 *
 * @param <T> the type of the values
 */
public class DradalorSparseArray<T> extends TreeMap<Integer, T> {

    public DradalorSparseArray() {
        super();
    }

    /**
     * A copy holding the same keys and values; changes to one do not show in the other.
     */
    public DradalorSparseArray(final DradalorSparseArray<T> other) {
        // The values themselves are shared between the two maps; only the key-to-value mapping is
        // copied.
        super(other);
    }

    /**
     * @param index from 0 to size() - 1
     * @return the key at that place in key order
     * @throws IndexOutOfBoundsException when index is outside 0 to size() - 1
     */
    public int keyAt(final int index) {
        // Each call walks from the smallest key, so it costs O(index), and looping keyAt over all
        // keys costs O(n²). Example: with keys {3, 7, 42}, keyAt(0) is 3 and keyAt(2) is 42.
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size());
        }
        final Iterator<Integer> keys = keySet().iterator();
        for (int i = 0; i < index; i++) {
            keys.next();
        }
        return keys.next();
    }
}
