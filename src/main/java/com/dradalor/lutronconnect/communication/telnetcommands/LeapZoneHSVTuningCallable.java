/*
 * Sends one spectrum-tuning request for a zone through the shared TelnetManager.
 * ZoneRequestCreator builds the request from the zone's href and the hue, saturation and level
 * fixed at construction. call checks the zone first and throws instead of sending when the check
 * fails. setParams ignores its argument, so every value must come through the constructor.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.leaplib.requestcreator.ZoneRequestCreator;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class LeapZoneHSVTuningCallable implements TimedCallable<Void> {

    private final Zone        mZone;
    private final float       mHue;
    private final float       mSaturation;
    private final int         mLevel;


    public LeapZoneHSVTuningCallable(final Zone zone, final float hue, final float saturation,
                                     final int level) {
        mZone = zone;
        mHue = hue;
        mSaturation = saturation;
        mLevel = level;
    }

    @Override
    public Void call() throws Exception {

        // The zone must be non-null, have a non-empty href and have output type SpectrumTune. If
        // any of these fails, nothing is sent and call throws IllegalArgumentException.
        if ((mZone != null) && (!CommonUtils.isNullOrEmpty(mZone.getHref())) &&
                mZone.getOutputType() == DradalorConstant.LoadTypes.SpectrumTune) {
            TelnetManager.getInstance().sendLeapCommands(
                    ZoneRequestCreator.getGoToSpectrumHSVTuningRequest(mZone.getHref(), mHue, mSaturation, mLevel));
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
