package com.dradalor.lutronconnect.listener;

/**
 * T is the adapter's item type.
 */
public interface ICheckedItemChangeListener<T> {
    /**
     * Called when one of the check boxes on the adapter has changed state
     *
     * @param item  - the item on which the check box changed was that state
     * @param value - the new value of the selection
     */
    void onItemCheckedChanged(final T item, final boolean value);
}
