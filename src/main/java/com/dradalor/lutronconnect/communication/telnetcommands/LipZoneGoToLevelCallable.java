/*
 * Sends one #OUTPUT text command for a zone through the shared TelnetManager. The zone, level and
 * optional tilt arrive through setParams rather than the constructor. setParams must therefore run
 * before call, or mZone is null and call throws NullPointerException.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class LipZoneGoToLevelCallable implements TimedCallable<Void> {

    private Zone  mZone;
    private int   mLevel;
    private int   mTilt;
    /**
     * Sentinel that selects the level-only command form. An explicitly passed tilt of -1 looks the
     * same as no tilt.
     */
    private final static int UNAFFECTED_TILT = -1;

    public LipZoneGoToLevelCallable() {
    }

    @Override
    public void setParams(final List params) {
        mZone = (Zone) params.get(0);
        mLevel = (Integer) params.get(1);
        // A third element switches to the form with tilt. For example, params (zone 4, 50, 20)
        // send "#OUTPUT,4,10,50,20", while (zone 4, 50) send "#OUTPUT,4,1,50".
        if (params.size() >= 3) {
            mTilt = (Integer) params.get(2);
        } else {
            mTilt = UNAFFECTED_TILT;
        }
    }

    @Override
    public Void call() throws Exception {
        if (mTilt == UNAFFECTED_TILT) {
            TelnetManager.getInstance().sendCommands(
                "#OUTPUT," + mZone.getIntegrationId() + ",1," + mLevel);
        }
        else {
            TelnetManager.getInstance().sendCommands(
                "#OUTPUT," + mZone.getIntegrationId() + ",10," + mLevel + "," + mTilt);
        }
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }
}
