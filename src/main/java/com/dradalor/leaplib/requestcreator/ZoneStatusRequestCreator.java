/*
 * Builds the status read for all zones at the fixed "/zone/status" path.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class ZoneStatusRequestCreator extends BaseRequestCreator {
    public static LeapRequestResponseModel getBulkReadRequest() {
        return getBaseReadRequest("/zone/status");
    }
}
