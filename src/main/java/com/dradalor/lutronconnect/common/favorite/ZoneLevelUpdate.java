/*
 * Immutable value holding a zone uuid and whether that zone is active.
 */
package com.dradalor.lutronconnect.common.favorite;

public class ZoneLevelUpdate{
    private final String mUUID;
    private final boolean mActive;

    public ZoneLevelUpdate(final String UUID, final boolean active){
        this.mUUID = UUID;
        this.mActive = active;
    }

    public String getUUID() {
        return mUUID;
    }

    public boolean isActive() {
        return mActive;
    }
}
