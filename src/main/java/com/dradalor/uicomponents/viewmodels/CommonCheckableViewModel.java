/*
 * A checkable list item model that is also an Observable. Changes to the checked state or the
 * attached data mark it as changed, and observers hear of them only once a caller invokes
 * notifyObservers. The check-enabled flag gates toggle but not setChecked. Equality and hashing
 * consider just the checked state and the data.
 */
package com.dradalor.uicomponents.viewmodels;

import android.widget.Checkable;

import java.util.Observable;

public class CommonCheckableViewModel<K> extends Observable implements Checkable {
    private boolean mChecked;
    private boolean mCheckEnabled = true;
    private K mData; // store extra data

    @Override
    public void setChecked(boolean checked) {
        this.mChecked = checked;

        // Marks the model changed even when the value is unchanged, so the next notifyObservers
        // call reaches observers.
        setChanged();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // When checking is disabled the call does nothing, and the changed flag is left as it was.
        if (mCheckEnabled) {
            this.mChecked = !mChecked;

            setChanged(); // don't trigger on observers unless it's toggled when enabled.
        }
    }

    public K getData() {
        return mData;
    }

    public void setData(K data) {
        mData = data;

        setChanged();
    }

    /**
     * Call this method if other fields except for checkable state change so that {@link #notifyObservers()} could be
     * called on it.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }

    public boolean isCheckEnabled() {
        return mCheckEnabled;
    }

    public void setCheckEnabled(boolean checkEnabled) {
        // Does not mark the model changed, so observers learn of it only alongside another change.
        this.mCheckEnabled = checkEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CommonCheckableViewModel that = (CommonCheckableViewModel) o;

        return mChecked == that.mChecked && (mData != null ? mData.equals(that.mData) : that.mData == null);
    }

    @Override
    public int hashCode() {
        int result = (mChecked ? 1 : 0);
        result = 31 * result + (mData != null ? mData.hashCode() : 0);
        return result;
    }
}
