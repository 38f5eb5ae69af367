/*
 * Extends the base command with a list of UUID entries serialized under LookupResourceParameters.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class UUIDCommandModel extends LeapCommandModel {
    @JsonProperty("LookupResourceParameters")
    private List<UUIDModel> mUUIDs;

    public List<UUIDModel> getUUIDs() {
        return mUUIDs;
    }

    /**
     * Creates the list on the first call, so getUUIDs returns null until something has been added.
     */
    public void addUUID(final UUIDModel uuid) {
        if(null == mUUIDs) {
            mUUIDs = new ArrayList<>();
        }

        mUUIDs.add(uuid);
    }
}
