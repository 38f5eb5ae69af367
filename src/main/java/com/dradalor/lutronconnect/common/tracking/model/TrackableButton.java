/*
 * Tracks usage of one button, identified by its parent device's integration id and its component
 * number. These two values form both its private data and its default unique id.
 */
package com.dradalor.lutronconnect.common.tracking.model;

import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;

public class TrackableButton extends TrackableObjectBase {
    private int mParentId;
    private int mComponentNumber;

    public TrackableButton() {
    }

    public TrackableButton(Button button) {
        // The button's parent must be a Device, or this cast throws ClassCastException.
        mParentId = ((Device) button.getParent()).getIntegrationId();
        mComponentNumber = button.getComponentID();
    }

    public int getParentId() {
        return mParentId;
    }

    public int getComponentNumber() {
        return mComponentNumber;
    }

    public void setParentId(int id) {
        mParentId = id;
    }

    public void setComponentNumber(int componentNumber) {
        mComponentNumber = componentNumber;
    }

    @Override
    protected String getPrivateData() {
        return String.valueOf(mParentId) + getDelimiter() + String.valueOf(mComponentNumber);
    }

    @Override
    public String getUniqueId() {
        // The id is built on first request, so parent 7 and component 2 give "7-2". An id that was
        // already set is kept.
        if (mUniqueId.isEmpty()) {
            setUniqueId(String.valueOf(mParentId) + '-' + String.valueOf(mComponentNumber));
        }

        return mUniqueId;
    }
}
