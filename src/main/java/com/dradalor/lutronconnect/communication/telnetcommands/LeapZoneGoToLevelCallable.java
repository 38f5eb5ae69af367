/*
 * Sends one Leap command setting a zone's level. call checks that the zone has an href and is
 * Leap-controlled. getLeapRequest then builds the request, and TelnetManager sends it. The
 * constructor fixes both zone and level, and setParams ignores its list.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.requestcreator.ZoneRequestCreator;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.helper.LeapZoneHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.io.IOException;
import java.util.List;

public class LeapZoneGoToLevelCallable implements TimedCallable<Void> {
    private final Zone mZone;
    private final int mLevel;

    public LeapZoneGoToLevelCallable(Zone zone, int level) {
        mZone = zone;
        mLevel = level;
    }

    @Override
    public Void call() throws Exception {
        if (mZone == null || CommonUtils.isNullOrEmpty(mZone.getHref()))
            throw new IllegalArgumentException("Zone received is invalid");

        // Leap control is decided by LeapZoneHelper; a zone that fails it throws
        // IllegalArgumentException and nothing is sent.
        if (!LeapZoneHelper.isZoneControlledByLeap(mZone))
            throw new IllegalArgumentException("Zone passed is not controlled via Leap");

        TelnetManager.getInstance().sendLeapCommands(getLeapRequest(mZone, mLevel));

        return null;
    }

    /**
     * Only zones whose UI type is SPECTRUM get a request. Any other type throws
     * UnsupportedOperationException, so a zone that passes both checks in call can still fail
     * before sending. The level is passed on unchecked.
     */
    private LeapRequestResponseModel getLeapRequest(Zone zone, int levelToSet) throws IOException {
        if (zone.getUIType() == DradalorConstant.UiTypes.SPECTRUM) {
            return ZoneRequestCreator.getGoToSpectrumTuningLevelRequest(zone.getHref(), levelToSet);
        }

        throw new UnsupportedOperationException("Currently not creating request for zone of type : " + zone.getUIType());
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public void setParams(List list) {

    }
}
