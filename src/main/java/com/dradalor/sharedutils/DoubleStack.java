package com.dradalor.sharedutils;

/**
 * Back/forward navigation: the current item sits between a back stack and a forward stack, both
 * WindowedStack bounded by the given size.
 */
public class DoubleStack<E> {
    private WindowedStack<E> mForwardStack;
    private WindowedStack<E> mBackStack;
    private E mCurrent;

    public DoubleStack() {
        // Effectively unbounded.
        this(Integer.MAX_VALUE);
    }

    public DoubleStack(int size) {
        mForwardStack = new WindowedStack<>(size);
        mBackStack = new WindowedStack<>(size);
    }

    /**
     * Adds an element into the stack.
     *
     * @param item element to add
     */
    public void push(E item) {
        // Pushes onto the forward stack only; mCurrent is not changed.
        mForwardStack.push(item);
    }

    /**
     * Test to see if the stack is empty.
     *
     * @return true if both stacks are empty and there is no current element
     */
    public boolean isEmpty() {
        return (mBackStack.isEmpty() && mForwardStack.isEmpty() && null == mCurrent);
    }

    /**
     * Moves to the previous element, taken from the back stack or, if that is empty, from the forward stack.
     *
     * @param forwardMode true removes all occurrences of the current element from both stacks,
     *                    false moves the current element onto the forward stack.
     */
    public void previous(boolean forwardMode) {
        if (null != mCurrent) {
            if (forwardMode) {
                // We remove any occurrence of current so we can avoid having a a--> b--> a-->b situation
                mForwardStack.removeAllOccurances(mCurrent);
                mBackStack.removeAllOccurances(mCurrent);
            } else {
                mForwardStack.push(mCurrent);
            }
        }

        // Try to pop it because forward and backward modes are symmetric
        mCurrent = mBackStack.pop();
        // If the back stack was empty, fall back to the forward stack
        if (null == mCurrent) {
            mCurrent = mForwardStack.pop();
        }
    }

    /**
     * Moves to the next element, taken from the forward stack or, if that is empty, from the back stack
     * (see {@link #previous(boolean)}).
     *
     * @param forwardMode true removes all occurrences of the current element from both stacks,
     *                    false moves the current element onto the back stack.
     */
    public void next(boolean forwardMode) {
        if (null != mCurrent && !forwardMode) {
            mBackStack.push(mCurrent);
        } else if (forwardMode) {
            // We remove any occurrence of current so we can avoid having a a--> b--> a-->b situation
            mForwardStack.removeAllOccurances(mCurrent);
            mBackStack.removeAllOccurances(mCurrent);
        }

        // Try to pop it because forward and backward modes are symmetric
        mCurrent = mForwardStack.pop();
        // If the forward stack was empty, fall back to the back stack
        if (null == mCurrent) {
            mCurrent = mBackStack.pop();
        }
    }

    /**
     * Test to see if the back stack is not empty.
     *
     * @return true if the back stack has elements
     */
    public boolean hasPrevious() {
        return !mBackStack.isEmpty();
    }

    /**
     * Test to see if the forward stack is not empty.
     *
     * @return true if the forward stack has elements
     */
    public boolean hasNext() {
        return !mForwardStack.isEmpty();
    }

    /**
     * Get the current element.
     *
     * @return current element.
     */
    public E getCurrent() {
        return mCurrent;
    }

    /**
     * Get the next element that will be in the current location.
     *
     * @return next element who will be current location.
     */
    public E peekNext() {
        return mForwardStack.peek();
    }

    /**
     * Get the previous element that will be in the current location.
     *
     * @return previous element who will be current location.
     */
    public E peekPrevious() {
        return mBackStack.peek();
    }
}
