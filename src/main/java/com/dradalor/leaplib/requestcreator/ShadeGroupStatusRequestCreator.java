/*
 * Builds one body-less read request for the fixed "/shadegroup/status" path.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class ShadeGroupStatusRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getBulkReadRequest() {
        return getBaseReadRequest("/shadegroup/status");
    }

}
