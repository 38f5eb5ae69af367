/*
 * Sends one Leap command that sets dimmed, switched and spectrum-tune levels together for an area.
 * call checks that the area has an href and that at least one level is given, builds a mixed-level
 * request through ZoneRequestCreator and passes it to TelnetManager.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.leaplib.leapenum.SwitchedZoneLevel;
import com.dradalor.leaplib.requestcreator.ZoneRequestCreator;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class LeapZoneGoToMixedLevelCallable implements TimedCallable<Void> {
    private final Area mArea;
    private final Integer mDimmedLevel;
    private final SwitchedZoneLevel mSwitchedLevel;
    private final Integer mSpectrumTuneLevel;

    public LeapZoneGoToMixedLevelCallable(Area area, Integer dimmedLevel, SwitchedZoneLevel switchedLevel, Integer spectrumTuneLevel) {
        mArea = area;
        mDimmedLevel = dimmedLevel;
        mSwitchedLevel = switchedLevel;
        mSpectrumTuneLevel = spectrumTuneLevel;
    }

    @Override
    public Void call() throws Exception {
        if (mArea == null || CommonUtils.isNullOrEmpty(mArea.getHref()))
            throw new IllegalArgumentException("Area provided is invalid");

        // A level counts as given when non-null, and the switched level only when it is also not
        // Unaffected. With dimmed null, switched Unaffected and spectrum null, the call throws.
        // With spectrum 50 added, it sends, and the nulls and Unaffected are passed through as
        // they are.
        if (mDimmedLevel != null || (mSwitchedLevel != null && mSwitchedLevel != SwitchedZoneLevel.Unaffected) || mSpectrumTuneLevel != null) {

            TelnetManager.getInstance().sendLeapCommands(ZoneRequestCreator.getGoToMixedLevelRequest(
                    mArea.getHref(), mDimmedLevel, mSwitchedLevel, mSpectrumTuneLevel));
        } else {
            throw new IllegalArgumentException("At least one level parameter should be non-null.");
        }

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
