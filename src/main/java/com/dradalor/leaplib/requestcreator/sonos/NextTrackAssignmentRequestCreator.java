/*
 * Builds read, delete and create requests for next-track assignments. Bulk reads and creates
 * address the preset's collection through "/nexttrackassignment", while single reads and deletes
 * use the assignment href as given.
 */
package com.dradalor.leaplib.requestcreator.sonos;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

public class NextTrackAssignmentRequestCreator extends BaseRequestCreator {
    public static LeapRequestResponseModel getBulkReadRequest(String presetHref) {
        return getBaseReadRequest(presetHref + "/nexttrackassignment");
    }

    public static LeapRequestResponseModel getReadRequest(String nextTrackAssignmentHref) {
        return getBaseReadRequest(nextTrackAssignmentHref);
    }

    public static LeapRequestResponseModel getDeleteRequest(String nextTrackAssignmentHref) {
        return getBaseDeleteRequest(nextTrackAssignmentHref);
    }

    /**
     * The assignment model goes into the body under the key "NextTrackAssignment".
     */
    public static LeapRequestResponseModel getCreateRequest(String presetHref, SonosAssignmentModel nextTrackAssignment) throws IOException {
        return getBaseCreateRequest(presetHref + "/nexttrackassignment", "NextTrackAssignment", nextTrackAssignment);
    }
}
