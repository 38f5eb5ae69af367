/*
 * Builds read, delete and create requests for pause assignments. Collection requests append
 * "/pauseassignment" to a preset href, while single-item requests use the pause assignment's own
 * href unchanged.
 */
package com.dradalor.leaplib.requestcreator.sonos;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

public class PauseAssignmentRequestCreator extends BaseRequestCreator {
    public static LeapRequestResponseModel getBulkReadRequest(String presetHref) {
        return getBaseReadRequest(presetHref + "/pauseassignment");
    }

    public static LeapRequestResponseModel getReadRequest(String pauseAssignmentHref) {
        return getBaseReadRequest(pauseAssignmentHref);
    }

    public static LeapRequestResponseModel getDeleteRequest(String pauseAssignmentHref) {
        return getBaseDeleteRequest(pauseAssignmentHref);
    }

    /**
     * The assignment model is placed under the body key "PauseAssignment".
     */
    public static LeapRequestResponseModel getCreateRequest(String presetHref, SonosAssignmentModel pauseAssignment) throws IOException {
        return getBaseCreateRequest(presetHref + "/pauseassignment", "PauseAssignment", pauseAssignment);
    }
}
