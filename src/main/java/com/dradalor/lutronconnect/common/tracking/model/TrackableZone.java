/*
 * Tracks usage of one zone by its integration id, which serves as the private data and also as the
 * unique id when none was set.
 */
package com.dradalor.lutronconnect.common.tracking.model;

import com.dradalor.lutronconnect.model.Zone;

public class TrackableZone extends TrackableObjectBase {
    private int mIntegrationId;

    public TrackableZone() {
    }

    public TrackableZone(Zone zone) {
        mIntegrationId = zone.getIntegrationId();
    }

    public int getIntegrationId() {
        return mIntegrationId;
    }

    public void setIntegrationId(int id) {
        mIntegrationId = id;
    }

    @Override
    protected String getPrivateData() {
        return Integer.toString(mIntegrationId);
    }

    @Override
    public String getUniqueId() {
        // The id is filled on first request, so integration id 12 gives "12".
        if (mUniqueId.isEmpty()) {
            setUniqueId(Integer.toString(mIntegrationId));
        }

        return mUniqueId;
    }
}
