/*
 * Builds the read request for a household's speakers by appending "/speaker" to the household
 * href.
 */
package com.dradalor.leaplib.requestcreator.sonos;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

public class SpeakerRequestCreator extends BaseRequestCreator {
    public static LeapRequestResponseModel getBulkReadRequest(String householdHref) {
        return getBaseReadRequest(householdHref + "/speaker");
    }
}
