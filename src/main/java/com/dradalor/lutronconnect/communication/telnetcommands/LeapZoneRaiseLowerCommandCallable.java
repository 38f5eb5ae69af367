/*
 * Sends one raise or lower request for a zone through the shared TelnetManager. ZoneRequestCreator
 * builds the request from the zone's href and the command type given at construction. call
 * validates in two stages, and either failure throws IllegalArgumentException without sending
 * anything. setParams ignores its argument.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.leaplib.leapenum.CommandTypeEnum;
import com.dradalor.leaplib.requestcreator.ZoneRequestCreator;
import com.dradalor.lutronconnect.helper.LeapZoneHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class LeapZoneRaiseLowerCommandCallable implements TimedCallable<Void> {

    private final Zone           mZone;
    private final CommandTypeEnum mCommandType;

    public LeapZoneRaiseLowerCommandCallable(Zone zone, CommandTypeEnum commandType) {
        mZone = zone;
        mCommandType = commandType;
    }

    @Override
    public Void call() throws Exception {
        // First stage: the zone and the command type must be non-null, and the href must be
        // non-empty.
        if ((mZone != null) && (mCommandType != null) && (!CommonUtils.isNullOrEmpty(mZone.getHref()))) {

            // Second stage: LeapZoneHelper must report the zone as controlled by Leap, or call
            // throws with a different message.
            if (LeapZoneHelper.isZoneControlledByLeap(mZone)) {
                TelnetManager.getInstance().sendLeapCommands(
                                   ZoneRequestCreator.getRaiseLowerCommandRequest(mZone.getHref(), mCommandType));
            } else {
                throw new IllegalArgumentException("Zone passed is not controlled via Leap");
            }
        } else {
            throw new IllegalArgumentException("Zone or Command type received is invalid");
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
