/*
 * Builds read, delete, create and update requests for play assignments, which use their own model
 * type rather than the shared assignment model. Bulk reads and creates append
 * "/sonosplayassignment" to the preset href, while reads, deletes and updates address one
 * assignment by its own href.
 */
package com.dradalor.leaplib.requestcreator.sonos;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosPlayAssignmentModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

public class SonosPlayAssignmentRequestCreator extends BaseRequestCreator {
    public static LeapRequestResponseModel getBulkReadRequest(String presetHref) {
        return getBaseReadRequest(presetHref + "/sonosplayassignment");
    }

    public static LeapRequestResponseModel getReadRequest(String sonosPlayAssignmentHref) {
        return getBaseReadRequest(sonosPlayAssignmentHref);
    }

    public static LeapRequestResponseModel getDeleteRequest(String sonosPlayAssignmentHref) {
        return getBaseDeleteRequest(sonosPlayAssignmentHref);
    }

    public static LeapRequestResponseModel getCreateRequest(String presetHref, SonosPlayAssignmentModel sonosPlayAssignment) throws IOException {
        return getBaseCreateRequest(presetHref + "/sonosplayassignment", "SonosPlayAssignment", sonosPlayAssignment);
    }

    /**
     * Unlike the other assignment creators, this one also offers an update, sent to the assignment
     * href with the same body key used for creation.
     */
    public static LeapRequestResponseModel getUpdateRequest(String sonosPlayAssignmentHref, SonosPlayAssignmentModel sonosPlayAssignment) throws IOException {
        return getBaseUpdateRequest(sonosPlayAssignmentHref, "SonosPlayAssignment", sonosPlayAssignment);
    }
}
