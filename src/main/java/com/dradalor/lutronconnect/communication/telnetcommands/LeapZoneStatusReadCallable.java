/*
 * Asks for one zone's current level by sending a level request through the shared TelnetManager.
 * ZoneRequestCreator builds the request from the zone's href. call only sends the request and
 * returns null.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.leaplib.requestcreator.ZoneRequestCreator;
import com.dradalor.lutronconnect.helper.LeapZoneHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class LeapZoneStatusReadCallable implements TimedCallable<Void> {

    private final Zone mZone;

    public LeapZoneStatusReadCallable(Zone zone) {
        mZone = zone;
    }

    @Override
    public Void call() throws Exception {
        // A null zone or an empty href throws "Zone received is invalid". A zone that
        // LeapZoneHelper reports as not Leap-controlled throws a different message. In neither
        // case is a request sent.
        if ((mZone != null) && (!CommonUtils.isNullOrEmpty(mZone.getHref()))) {

            if(LeapZoneHelper.isZoneControlledByLeap(mZone)) {
                TelnetManager.getInstance().sendLeapCommands(
                                    ZoneRequestCreator.getLevelRequest(mZone.getHref()));
            } else {
                throw new IllegalArgumentException("Zone passed is not controlled via Leap");
            }
        } else {
            throw new IllegalArgumentException("Zone received is invalid");
        }
        return null;
    }

    @Override
    public void setParams(List params) {
    }

    @Override
    public int getTimeout() {
        return 0;
    }
}
