/*
 * Tweaking control for a horizontal sheer zone or shade group, built on the venetian tweaking
 * helper, that keeps level and tilt apart while not live editing. A nonzero level clears the tilt
 * and disables the tilt buttons. A tilt change, or a level of 0, re-enables the buttons and forces
 * the level to 0.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.HorizontalSheerZeroCrossHandler;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSHorizontalSheerGroupZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSHorizontalSheerZoneControlStrategy;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.Zone;

public class TweakingHorizontalSheerZoneControlHelper extends TweakingVenetianZoneControlHelper implements HorizontalSheerZeroCrossHandler {

	public TweakingHorizontalSheerZoneControlHelper(Zone zone) {
		// A ShadeGroup gets the group strategy and any other zone gets the single-zone strategy;
		// each cast has to match what StrategyStore returns for that key.
		super(zone, zone instanceof ShadeGroup ?
				(QSHorizontalSheerGroupZoneControlStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_GROUP_CONTROL) :
				(QSHorizontalSheerZoneControlStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.HORIZONTAL_SHEER_ZONE_CONTROL));
		
		this.TILT_MAX = 50;
	}

	@Override
	public void handleZeroCross(final int tiltLevel) {
		// 0 disables the tilt buttons, 1 enables them
		switch(tiltLevel) {
		// Any tiltLevel other than 0 or 1 falls through and changes nothing.
		case 0:
			enableTiltButtons(false);
			break;
		case 1:
			enableTiltButtons(true);
			break;
		}		
	}
	
	@Override
    public void updateZoneLevel(int zoneLevel) {
		if (!this.shouldSendProcCommands()) {
			if (zoneLevel == 0) {
				handleZeroCross(1);
			} else {
				// Reset tilt level to 0 and disable the tilt buttons.
				handleZeroCross(0);
				// Calls the superclass tilt update directly, because this class's override would
				// reset the level to 0 and undo the level being set. Example: updateZoneLevel(40)
				// disables tilt, sets tilt to 0, then applies 40.
				super.updateVenetianTilt(0);
			}
		}
		
        super.updateZoneLevel(zoneLevel);
    }
	
	@Override
	public void updateVenetianTilt(int tiltLevel) {
		if (!this.shouldSendProcCommands()) {
			// Reset zone level to 0, and switch to "tiltable" state.
			handleZeroCross(1);
			super.updateZoneLevel(0);
		}
		
		super.updateVenetianTilt(tiltLevel);
	}

}
