/*
 * Builds read, delete and create requests for play-pause toggle assignments. Bulk reads and
 * creates append "/playpausetoggleassignment" to the preset href, while reads and deletes of one
 * assignment take its href unchanged.
 */
package com.dradalor.leaplib.requestcreator.sonos;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

public class PlayPauseToggleAssignmentRequestCreator extends BaseRequestCreator {
    public static LeapRequestResponseModel getBulkReadRequest(String presetHref) {
        return getBaseReadRequest(presetHref + "/playpausetoggleassignment");
    }

    public static LeapRequestResponseModel getReadRequest(String playPauseToggleAssignmentHref) {
        return getBaseReadRequest(playPauseToggleAssignmentHref);
    }

    public static LeapRequestResponseModel getDeleteRequest(String playPauseToggleAssignmentHref) {
        return getBaseDeleteRequest(playPauseToggleAssignmentHref);
    }

    /**
     * The body key "PlayPauseToggleAssignment" carries the assignment model in the create request.
     */
    public static LeapRequestResponseModel getCreateRequest(String presetHref, SonosAssignmentModel playPauseToggleAssignment) throws IOException {
        return getBaseCreateRequest(presetHref + "/playpausetoggleassignment", "PlayPauseToggleAssignment", playPauseToggleAssignment);
    }
}
