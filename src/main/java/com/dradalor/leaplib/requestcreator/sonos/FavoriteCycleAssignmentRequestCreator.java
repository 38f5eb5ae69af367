/*
 * Builds read, delete and create requests for favorite-cycle assignments. Bulk reads and creates
 * target the collection under a preset, formed by appending "/favoritecycleassignment" to the
 * preset href. Single reads and deletes take the assignment's own href unchanged.
 */
package com.dradalor.leaplib.requestcreator.sonos;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

public class FavoriteCycleAssignmentRequestCreator extends BaseRequestCreator {
    public static LeapRequestResponseModel getBulkReadRequest(String presetHref) {
        return getBaseReadRequest(presetHref + "/favoritecycleassignment");
    }

    public static LeapRequestResponseModel getReadRequest(String favoriteCycleAssignmentHref) {
        return getBaseReadRequest(favoriteCycleAssignmentHref);
    }

    public static LeapRequestResponseModel getDeleteRequest(String favoriteCycleAssignmentHref) {
        return getBaseDeleteRequest(favoriteCycleAssignmentHref);
    }

    /**
     * The assignment model is sent under the body key "FavoriteCycleAssignment".
     */
    public static LeapRequestResponseModel getCreateRequest(String presetHref, SonosAssignmentModel favoriteCycleAssignment) throws IOException {
        return getBaseCreateRequest(presetHref + "/favoritecycleassignment", "FavoriteCycleAssignment", favoriteCycleAssignment);
    }
}
