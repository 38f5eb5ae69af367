/*
 * Sends one Leap command that sets a spectrum-tune zone's vibrancy level. call validates the zone,
 * builds the request through ZoneRequestCreator and hands it to TelnetManager, then returns null.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.leaplib.requestcreator.ZoneRequestCreator;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.io.IOException;
import java.util.List;

public class LeapZoneGoToVibrancyLevelCallable implements TimedCallable<Void> {
    private final Zone mZone;
    private final int mVibrancyLevel;

    public LeapZoneGoToVibrancyLevelCallable(Zone zone, int vibrancyLevel) {
        mZone = zone;
        mVibrancyLevel = vibrancyLevel;
    }

    @Override
    public Void call() throws IOException {
        // A null zone, an empty href or an output type other than SpectrumTune throws
        // IllegalArgumentException before sending; the vibrancy value is not range-checked.
        if (mZone == null || CommonUtils.isNullOrEmpty(mZone.getHref())
                || mZone.getOutputType() != DradalorConstant.LoadTypes.SpectrumTune)
            throw new IllegalArgumentException("Zone received is invalid");

        TelnetManager.getInstance().sendLeapCommands(ZoneRequestCreator.getGoToSpectrumTuningVibrancyLevelRequest
                (mZone.getHref(), mVibrancyLevel));

        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public void setParams(List list) {

    }
}
