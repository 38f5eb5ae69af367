/*
 * Controls a shade group with #SHADEGRP commands keyed by the zone's integration ID. goToMax and
 * goToMin pass 100 and 0 to goToLevel. goToLevel clamps the level to 0–100 and sends action 1 with
 * it, or stores it locally in demo mode or when the helper suppresses commands. Raise, lower and
 * stop send actions 2, 3 and 4 only while live and never change the stored level. A level query
 * asks for action 1, and handleZoneUpdate parses, rounds and stores the reply. In demo mode the
 * query is answered locally with "1,0".
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSShadeGroupZoneControlStrategy implements ZoneControlStrategy<ShadeZoneControlHelper> {
	
	private static final String LOGGER_TAG = QSShadeGroupZoneControlStrategy.class.getSimpleName();
	
	private QSShadeGroupZoneControlStrategy() {
		
	}
	
	public static QSShadeGroupZoneControlStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	@Override
	public void goToMax(ShadeZoneControlHelper shadeZoneControlHelper) {
		goToLevel(shadeZoneControlHelper, 100);
	}
	
	@Override
	public void goToMin(ShadeZoneControlHelper shadeZoneControlHelper) {
		goToLevel(shadeZoneControlHelper, 0);
	}
	
	@Override
	public void goToLevel(ShadeZoneControlHelper shadeZoneControlHelper, int levelToGo) {
		// An out-of-range level is clamped rather than rejected, so 150 sends 100 and -5 sends 0.
		if (levelToGo > 100) {
			levelToGo = 100;
		} else if (levelToGo < 0) {
			levelToGo = 0;
		}
		// The zone is checked only on the sending branch. The local update runs even when there is
		// no zone.
		if (!ApplicationModeHelper.isDemoMode() && shadeZoneControlHelper.shouldSendProcCommands()) {
			if (shadeZoneControlHelper.getZone() != null) {
				shadeZoneControlHelper.setWasZoneUsed(true);
				TelnetManager.getInstance().sendCommands("#SHADEGRP," + shadeZoneControlHelper.getZone().getIntegrationId() + ",1," + levelToGo);
			}
		} else {
			shadeZoneControlHelper.updateZoneLevel(levelToGo);
		}
	}
	
	@Override
	public void raise(ShadeZoneControlHelper shadeZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode() && shadeZoneControlHelper.shouldSendProcCommands()) {
			if (shadeZoneControlHelper.getZone() != null) {
				shadeZoneControlHelper.setWasZoneUsed(true);
				TelnetManager.getInstance().sendCommands("#SHADEGRP," + shadeZoneControlHelper.getZone().getIntegrationId() + ",2");
			}
		}
	}

	@Override
	public void lower(ShadeZoneControlHelper shadeZoneControlHelper) {
		// Lower and stop check demo mode and the zone but do not consult shouldSendProcCommands,
		// unlike raise.
		if (!ApplicationModeHelper.isDemoMode() && shadeZoneControlHelper.getZone() != null) {
			shadeZoneControlHelper.setWasZoneUsed(true);
			TelnetManager.getInstance().sendCommands("#SHADEGRP," + shadeZoneControlHelper.getZone().getIntegrationId() + ",3");
		}
	}

	@Override
	public void stop(ShadeZoneControlHelper shadeZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode() && shadeZoneControlHelper.getZone() != null) {
			shadeZoneControlHelper.setWasZoneUsed(true);
			TelnetManager.getInstance().sendCommands("#SHADEGRP," + shadeZoneControlHelper.getZone().getIntegrationId() + ",4");
		}
	}

	@Override
	public void handleZoneUpdate(ShadeZoneControlHelper shadeZoneControlHelper, Message msg) {

		String[] splitMsg = ((String) msg.obj).split(",");
		// A reply without a second field is ignored.
		if (splitMsg.length > 1) {
			try {
				// Parsing as a float accepts decimal levels reported by the controller.
				float zoneLevel = Float.parseFloat(splitMsg[1]);

				// Any level strictly between 0 and 1 counts as 1
				if (zoneLevel > 0 && zoneLevel < 1) {
					zoneLevel = 1;
				}
				// Math.round rounds halves up, so "1,49.5" stores 50 and "1,0.4" stores 1 because
				// of the step above.
				int roundLevel = Math.round(zoneLevel);
				// Only action 1 changes the level. The value is parsed before this check, so a bad
				// value on any action is logged.
				if (splitMsg[0].equals("1")) {
					shadeZoneControlHelper.updateZoneLevel(roundLevel);
				}
			} catch (NumberFormatException e) {
				// A non-numeric level is logged and the stored level is left as it was.
				AppLog.e(LOGGER_TAG, "Error Occurred: zoneLevel is invalid", e);
			}
		}
	}

	@Override
	public void zoneLevelQuery(ShadeZoneControlHelper shadeZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			if (shadeZoneControlHelper.getZone() != null) {
				TelnetManager.getInstance().sendCommands("?SHADEGRP," + shadeZoneControlHelper.getIntegrationId() + ",1");
			}
		} else {
			Message msg = new Message();
			// Demo mode reports level 0 through the same parsing path as a real reply.
			msg.obj = "1,0";
			handleZoneUpdate(shadeZoneControlHelper, msg);
		}
	}
	
	public static class SingletonHolder {
		private static final QSShadeGroupZoneControlStrategy INSTANCE = new QSShadeGroupZoneControlStrategy();
	}

}
