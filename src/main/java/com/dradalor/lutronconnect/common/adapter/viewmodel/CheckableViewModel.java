/*
 * Wraps any data item with a checked flag so a list can track selection, reporting changes through
 * java.util.Observable. Every mutator marks the object as changed but none calls notifyObservers,
 * so observers hear nothing until some caller does.
 */
package com.dradalor.lutronconnect.common.adapter.viewmodel;

import android.widget.Checkable;

import java.util.Observable;

public class CheckableViewModel<K> extends Observable implements Checkable {

    private K mData;
    private boolean mChecked;

    public CheckableViewModel(K data, boolean checked) {
        mData = data;
        mChecked = checked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setChanged();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;
        setChanged();
    }

    public K getData() {
        return mData;
    }

    public void setData(K data) {
        this.mData = data;
        setChanged();
    }

    /**
     * Widens Observable's protected setChanged to public so code outside the class can flag a
     * change before calling notifyObservers.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }
}
