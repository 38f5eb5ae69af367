package com.dradalor.lutronconnect.common;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set that holds its members weakly: a member that nothing else references any more leaves the
 * set by itself, so a listener that was never removed does not keep its activity or view alive.
 * Iteration walks a copy of the members, so a listener may remove itself (or others) while the set
 * is being notified.
 *
 * @param <T> the type of the members
 */
public class DradalorWeakSet<T> extends AbstractSet<T> {

    /**
     * Backed by a WeakHashMap, so members are matched by equals and hashCode, and size() can drop
     * as members are collected.
     */
    private final Set<T> mMembers = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

    @Override
    public boolean add(final T member) {
        return mMembers.add(member);
    }

    @Override
    public boolean remove(final Object member) {
        return mMembers.remove(member);
    }

    @Override
    public boolean contains(final Object member) {
        return mMembers.contains(member);
    }

    @Override
    public void clear() {
        mMembers.clear();
    }

    @Override
    public int size() {
        return mMembers.size();
    }

    @Override
    public boolean isEmpty() {
        return mMembers.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        // The copy holds strong references, so no member disappears while iteration is going on.
        final Iterator<T> snapshot = new ArrayList<T>(mMembers).iterator();
        return new Iterator<T>() {
            private T mCurrent;

            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public T next() {
                mCurrent = snapshot.next();
                return mCurrent;
            }

            @Override
            public void remove() {
                // Removes the last returned member from the live set. The copy is untouched, so
                // iteration carries on.
                mMembers.remove(mCurrent);
            }
        };
    }
}
