/*
 * Drives a single horizontal sheer shade output over the Telnet link with #OUTPUT commands,
 * inheriting everything not overridden from the Venetian zone strategy. Raise, lower and stop
 * first mark the zone as used, then send actions 2, 3 and 4. In demo mode they do nothing. A level
 * query also requests action 28, and the reply goes to the helper's zero-cross handling. In demo
 * mode the reply "28,1" is made up locally and fed through the same parsing.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSHorizontalSheerZoneControlStrategy extends QSVenetianZoneControlStrategy {

	private QSHorizontalSheerZoneControlStrategy() {
		super();
	}

	/**
	 * Returns the single shared instance, which the holder class creates the first time it is
	 * loaded.
	 */
	public static QSHorizontalSheerZoneControlStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void raise(VenetianZoneControlHelper venetianZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			venetianZoneControlHelper.setWasZoneUsed(true);
			TelnetManager.getInstance().sendCommands("#OUTPUT," + venetianZoneControlHelper.getIntegrationId() + ",2");
		}
	}

	@Override
	public void lower(VenetianZoneControlHelper venetianZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			venetianZoneControlHelper.setWasZoneUsed(true);
			TelnetManager.getInstance().sendCommands("#OUTPUT," + venetianZoneControlHelper.getIntegrationId() + ",3");
		}
	}

	@Override
	public void stop(VenetianZoneControlHelper venetianZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			venetianZoneControlHelper.setWasZoneUsed(true);
			TelnetManager.getInstance().sendCommands("#OUTPUT," + venetianZoneControlHelper.getIntegrationId() + ",4");
		}
	}

	@Override
	public void zoneLevelQuery(VenetianZoneControlHelper venetianZoneControlHelper) {

		// The parent's query runs first. This adds the action 28 request on top of it, and only
		// when the helper has a zone.
		super.zoneLevelQuery(venetianZoneControlHelper);
		if (!ApplicationModeHelper.isDemoMode()) {
			if (venetianZoneControlHelper.getZone() != null) {
				TelnetManager.getInstance().sendCommands("?OUTPUT," + venetianZoneControlHelper.getIntegrationId() + ",28");
			}
		} else {
			Message msg = new Message();
			// Demo mode supplies the reply itself, so zero-cross handling still runs without a
			// controller.
			msg.obj = "28,1";
			handleZoneUpdate(venetianZoneControlHelper, msg);
		}
	}

	@Override
    public void handleZoneUpdate(VenetianZoneControlHelper venetianZoneControlHelper, Message msg) {

		// After the parent's handling, a "28,<n>" reply goes to handleZeroCross on whichever of
		// the two helper types the argument is, so "28,0" passes 0. Any other helper type is left
		// untouched.
		super.handleZoneUpdate(venetianZoneControlHelper, msg);
		String[] splitMsg = ((String)msg.obj).split(",");
		if (splitMsg.length > 1 && splitMsg[0].equals("28")) {
			if (venetianZoneControlHelper instanceof HorizontalSheerZoneControlHelper) {
				((HorizontalSheerZoneControlHelper) venetianZoneControlHelper).handleZeroCross(Integer.parseInt(splitMsg[1]));
			} else if (venetianZoneControlHelper instanceof TweakingHorizontalSheerZoneControlHelper) {
				((TweakingHorizontalSheerZoneControlHelper) venetianZoneControlHelper).handleZeroCross(Integer.parseInt(splitMsg[1]));
			}
		}
	}

	public static class SingletonHolder {
		private static final QSHorizontalSheerZoneControlStrategy INSTANCE = new QSHorizontalSheerZoneControlStrategy();
	}

}
