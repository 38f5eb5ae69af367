/*
 * Builds detection-group requests. Read and delete take a full href. Create appends
 * "/detectiongroup" to a configuration href and nests the model under "DetectionGroup".
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapDetectionGroupModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

import java.io.IOException;

public class DetectionGroupRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getReadRequest(String resourceGroupHref) {
        return getBaseReadRequest(resourceGroupHref);
    }

    public static LeapRequestResponseModel getCreateRequest(String configHref,
                                                           LeapDetectionGroupModel detectionGroup)
            throws IOException {

        // This is plain concatenation, so "/config/1" becomes "/config/1/detectiongroup". A
        // trailing slash on configHref would give a double slash, and a null configHref gives
        // "null/detectiongroup".
        final String url = configHref + "/detectiongroup";
        return getBaseCreateRequest(url, "DetectionGroup", detectionGroup);
    }

    public static LeapRequestResponseModel getDeleteRequest(String detectionGroupHref) {
        return getBaseDeleteRequest(detectionGroupHref);
    }

}
