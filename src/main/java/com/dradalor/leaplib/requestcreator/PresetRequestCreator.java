/*
 * Builds a body-less read request whose header URL is exactly the given preset href.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class PresetRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getReadRequest(String presetHref) {
        return getBaseReadRequest(presetHref);
    }

}
