/*
 * Generic callback that receives a changed value of type T.
 */
package com.dradalor.uicomponents.listeners;

public interface OnAnyChangeListener<T> {
    void onChange(T changedData);
}
