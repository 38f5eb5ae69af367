package com.dradalor.sharedutils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A stack that keeps at most a given number of elements: pushing onto a full stack drops the
 * oldest element. Null elements are allowed; pop and peek return null on an empty stack.
 */
public class WindowedStack<E> {
    private final int mSize;
    // The top of the stack is the first element.
    private final LinkedList<E> mElements = new LinkedList<>();

    public WindowedStack(int size) {
        mSize = size;
    }

    public void push(E item) {
        mElements.addFirst(item);
        // The stack is trimmed after adding, so a size of 0 or less leaves it always empty.
        if (mElements.size() > mSize) {
            mElements.removeLast();
        }
    }

    public E pop() {
        // A stored null is returned the same way, so use isEmpty to tell the two cases apart.
        return mElements.isEmpty() ? null : mElements.removeFirst();
    }

    public E peek() {
        return mElements.isEmpty() ? null : mElements.getFirst();
    }

    public boolean isEmpty() {
        return mElements.isEmpty();
    }

    /**
     * Removes every element equal to item, wherever it is in the stack.
     */
    public void removeAllOccurances(E item) {
        Iterator<E> iterator = mElements.iterator();
        while (iterator.hasNext()) {
            E element = iterator.next();
            // Matches by equals, with null matching only null. Removing through the iterator is
            // what allows removal while walking the list.
            if (item == null ? element == null : item.equals(element)) {
                iterator.remove();
            }
        }
    }
}
