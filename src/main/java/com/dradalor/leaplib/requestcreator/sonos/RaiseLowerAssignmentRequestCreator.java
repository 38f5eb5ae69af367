/*
 * Builds read, delete and create requests for raise-lower assignments. Collection-level calls
 * append "/raiselowerassignment" to a preset href, and item-level calls use the assignment href as
 * passed in.
 */
package com.dradalor.leaplib.requestcreator.sonos;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosAssignmentModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

public class RaiseLowerAssignmentRequestCreator extends BaseRequestCreator {
    public static LeapRequestResponseModel getBulkReadRequest(String presetHref) {
        return getBaseReadRequest(presetHref + "/raiselowerassignment");
    }

    public static LeapRequestResponseModel getReadRequest(String raiseLowerAssignmentHref) {
        return getBaseReadRequest(raiseLowerAssignmentHref);
    }

    public static LeapRequestResponseModel getDeleteRequest(String raiseLowerAssignmentHref) {
        return getBaseDeleteRequest(raiseLowerAssignmentHref);
    }

    /**
     * The assignment model is sent under the body key "RaiseLowerAssignment".
     */
    public static LeapRequestResponseModel getCreateRequest(String presetHref, SonosAssignmentModel raiseLowerAssignment) throws IOException {
        return getBaseCreateRequest(presetHref + "/raiselowerassignment", "RaiseLowerAssignment", raiseLowerAssignment);
    }
}
