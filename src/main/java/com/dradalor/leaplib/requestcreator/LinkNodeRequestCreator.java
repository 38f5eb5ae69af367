/*
 * Builds a body-less read request whose header URL is exactly the given link-node href.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class LinkNodeRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getReadRequest(String linkNodeHref) {
        return getBaseReadRequest(linkNodeHref);
    }

}
