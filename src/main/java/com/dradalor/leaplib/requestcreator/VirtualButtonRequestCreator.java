/*
 * Builds virtual-button requests: a bulk read of the fixed "/virtualbutton" path, and an update
 * whose URL comes from the caller rather than the model. The update body is nested under
 * "VirtualButton".
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.LeapVirtualButtonModel;

import java.io.IOException;

public class VirtualButtonRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getBulkReadRequest() {
        return getBaseReadRequest("/virtualbutton");
    }

    public static LeapRequestResponseModel getUpdateRequest(String virtualButtonHref,
                                                            LeapVirtualButtonModel vbModel)
            throws IOException {

        return getBaseUpdateRequest(virtualButtonHref, "VirtualButton",
                vbModel);
    }

}
