/*
 * Builds Area requests. Create targets the fixed "/area" path and update targets the area's own
 * href; both nest the serialized model under an "Area" key. The bulk read carries no body.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapAreaModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class AreaRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getCreateRequest(LeapAreaModel area) throws Exception {
        return getBaseCreateRequest("/area", "Area", area);
    }

    public static LeapRequestResponseModel getUpdateRequest(LeapAreaModel area) throws Exception {
        return getBaseUpdateRequest(area.getHref(), "Area", area);
    }

    public static LeapRequestResponseModel getBulkReadRequest() {
        return getBaseReadRequest("/area");
    }

}
