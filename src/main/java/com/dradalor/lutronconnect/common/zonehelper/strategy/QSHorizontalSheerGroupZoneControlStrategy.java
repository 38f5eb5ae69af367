/*
 * Drives a horizontal sheer shade group over the Telnet link, building #SHADEGRP commands from the
 * helper's integration ID and inheriting the rest of its behaviour from the Venetian group
 * strategy. Raise, lower and stop send actions 2, 3 and 4 and mark the zone as used. In demo mode
 * they do nothing. A level query also asks for action 28. In demo mode that query is answered
 * locally, so the reply takes the same handleZoneUpdate path as a real one.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.HorizontalSheerZeroCrossHandler;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSHorizontalSheerGroupZoneControlStrategy extends QSVenetianGroupZoneControlStrategy {

	private QSHorizontalSheerGroupZoneControlStrategy() {
		super();
	}

	/**
	 * Returns the single shared instance, which the holder class creates the first time it is
	 * loaded.
	 */
	public static QSHorizontalSheerGroupZoneControlStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void raise(VenetianZoneControlHelper venetianZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			venetianZoneControlHelper.setWasZoneUsed(true);
			TelnetManager.getInstance().sendCommands("#SHADEGRP," + venetianZoneControlHelper.getIntegrationId() + ",2");
		}
	}

	@Override
	public void lower(VenetianZoneControlHelper venetianZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			venetianZoneControlHelper.setWasZoneUsed(true);
			TelnetManager.getInstance().sendCommands("#SHADEGRP," + venetianZoneControlHelper.getIntegrationId() + ",3");
		}
	}

	@Override
	public void stop(VenetianZoneControlHelper venetianZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			venetianZoneControlHelper.setWasZoneUsed(true);
			TelnetManager.getInstance().sendCommands("#SHADEGRP," + venetianZoneControlHelper.getIntegrationId() + ",4");
		}
	}

	@Override
	public void zoneLevelQuery(VenetianZoneControlHelper venetianZoneControlHelper) {

		// The parent's query runs first, so action 28 is requested in addition to whatever the
		// parent asks for.
		super.zoneLevelQuery(venetianZoneControlHelper);
		if (!ApplicationModeHelper.isDemoMode()) {
			if (venetianZoneControlHelper.getZone() != null) {
				TelnetManager.getInstance().sendCommands("?SHADEGRP," + venetianZoneControlHelper.getIntegrationId() + ",28");
			}
		} else {
			// With no controller to answer, a made-up reply "28,1" is passed straight to
			// handleZoneUpdate.
			Message msg = new Message();
			msg.obj = "28,1";
			handleZoneUpdate(venetianZoneControlHelper, msg);
		}
	}

	@Override
    public void handleZoneUpdate(VenetianZoneControlHelper venetianZoneControlHelper, Message msg) {

		// The parent parses the reply first. Only a reply whose first field is 28 and that has a
		// second field reaches handleZeroCross, so "28,1" passes 1. A non-numeric second field
		// makes parseInt throw.
		super.handleZoneUpdate(venetianZoneControlHelper, msg);
		String[] splitMsg = ((String)msg.obj).split(",");
		if (splitMsg.length > 1 && splitMsg[0].equals("28")) {
			((HorizontalSheerZeroCrossHandler) venetianZoneControlHelper).handleZeroCross(Integer.parseInt(splitMsg[1]));
		}
	}

	public static class SingletonHolder {
		private static final QSHorizontalSheerGroupZoneControlStrategy INSTANCE = new QSHorizontalSheerGroupZoneControlStrategy();
	}

}
