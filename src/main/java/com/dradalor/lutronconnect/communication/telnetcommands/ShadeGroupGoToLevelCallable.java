/*
 * Sends one #SHADEGRP command for a shade group through the shared TelnetManager. The group, level
 * and optional tilt arrive through setParams, which must run before call.
 */
package com.dradalor.lutronconnect.communication.telnetcommands;

import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class ShadeGroupGoToLevelCallable implements TimedCallable<Void> {

    private ShadeGroup  mZone;
    private int   mLevel;
    private int   mTilt;
    private final static int UNAFFECTED_TILT = -1;

    public ShadeGroupGoToLevelCallable() {
    }

    @Override
    public void setParams(final List params) {
        // Elements are cast without checks. params needs a ShadeGroup at index 0 and a non-null
        // Integer at index 1, or this line throws.
        mZone = (ShadeGroup) params.get(0);
        mLevel = (Integer) params.get(1);
        if (params.size() >= 3) {
            mTilt = (Integer) params.get(2);
        } else {
            mTilt = UNAFFECTED_TILT;
        }
    }

    @Override
    public Void call() throws Exception {
        // Example: group 7, level 30 and no tilt gives "#SHADEGRP,7,1,30". With tilt 40 it gives
        // "#SHADEGRP,7,15,30,40". A tilt of -1 passed explicitly also takes the first form.
        if (mTilt == UNAFFECTED_TILT) {
            TelnetManager.getInstance().sendCommands(
                "#SHADEGRP," + mZone.getIntegrationId() + ",1," + mLevel);
        }
        else {
            TelnetManager.getInstance().sendCommands(
                "#SHADEGRP," + mZone.getIntegrationId() + ",15," + mLevel + "," + mTilt);
        }
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }
}
