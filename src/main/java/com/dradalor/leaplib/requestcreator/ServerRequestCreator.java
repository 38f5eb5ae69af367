/*
 * Builds body-less read requests for the fixed "/server" collection and its "/server/status/ping"
 * path.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class ServerRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getBulkReadRequest() {
        return getBaseReadRequest("/server");
    }

    public static LeapRequestResponseModel getPingRequest() {
        return getBaseReadRequest("/server/status/ping");
    }

}
