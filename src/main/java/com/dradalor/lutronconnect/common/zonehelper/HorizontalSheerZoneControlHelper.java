/*
 * Reuses the Venetian control for horizontal sheer shades. It uses the group strategy when the
 * zone is a ShadeGroup and the single-zone strategy otherwise, and caps tilt at 50. Zero-cross
 * callbacks switch the tilt buttons on and off.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSHorizontalSheerGroupZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSHorizontalSheerZoneControlStrategy;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.Zone;

public class HorizontalSheerZoneControlHelper extends VenetianZoneControlHelper implements HorizontalSheerZeroCrossHandler {

    public HorizontalSheerZoneControlHelper(final Zone zone) {
        super(zone, zone instanceof ShadeGroup ?
                (QSHorizontalSheerGroupZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_GROUP_CONTROL) :
                (QSHorizontalSheerZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_ZONE_CONTROL));
        // TILT_MAX is assigned after the superclass constructor has finished, so code inside that
        // constructor sees the earlier value.
        TILT_MAX = 50;
    }

    @Override
    public void handleZeroCross(int range) {
        // A range of 0 disables the tilt buttons and 1 enables them. Any other value leaves them
        // as they are.
        if (range == 0) {
            enableTiltButtons(false);
        } else if (range == 1) {
            enableTiltButtons(true);
        }
    }

    @Override
    public void updateVenetianTilt(int tiltLevel) {
        // In demo mode, a nonzero tilt first sets the level slider to 0 before the normal tilt
        // update runs.
        if (ApplicationModeHelper.isDemoMode() && tiltLevel != 0) {
            mZoneLevelSlider.setProgress(0);
        }
        super.updateVenetianTilt(tiltLevel);
    }
}
