/*
 * Builds a subscription to "/operation/status" whose header is flagged to omit the client tag.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class OperationRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getSubscribeRequest() {
        return getBaseSubscribeRequest("/operation/status");
    }

}
