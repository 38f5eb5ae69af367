/*
 * Switches an on/off output with #OUTPUT action 1 at level 100 or 0, keyed by the zone's
 * integration ID. turnOn and turnOff send only when demo mode is off, the helper allows commands
 * and a zone exists, and each send marks the zone as used. When the helper's isTweaking flag is
 * set, each send is followed at once by a level query. In demo mode, or when commands are
 * suppressed, the methods store 100 or 0 locally instead. handleZoneUpdate collapses any reported
 * level to 0 or 100. In demo mode a query is answered locally with "1,0".
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSSwitchZoneControlStrategy implements SwitchedZoneControlStrategy {
	
	private static final String LOGGER_TAG = QSSwitchZoneControlStrategy.class.getSimpleName();
	
	
	private QSSwitchZoneControlStrategy() {
		
	}
	
	/**
	 * Returns the single shared instance, which the holder class creates the first time it is
	 * loaded.
	 */
	public static QSSwitchZoneControlStrategy getInstance() {		
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void turnOn(SwitchedZoneControlHelper switchedZoneControlHelper) {
		
		if (!ApplicationModeHelper.isDemoMode() && switchedZoneControlHelper.shouldSendProcCommands()) {
			if (switchedZoneControlHelper.getZone() != null) {
				switchedZoneControlHelper.setWasZoneUsed(true);
				TelnetManager.getInstance().sendCommands("#OUTPUT," + switchedZoneControlHelper.getZone().getIntegrationId() + ",1,100");
				// With isTweaking set, a level query goes out straight after the command through
				// zoneLevelQuery.
				if(switchedZoneControlHelper.isTweaking) {
					zoneLevelQuery(switchedZoneControlHelper);
				}
			}
		} else {
			// Outside demo mode with suppressed commands, the level also changes only locally.
			switchedZoneControlHelper.updateZoneLevel(100);			
		}
		
	}
	
	@Override
	public void turnOff(SwitchedZoneControlHelper switchedZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode() && switchedZoneControlHelper.shouldSendProcCommands()) {
			if (switchedZoneControlHelper.getZone() != null) {
				switchedZoneControlHelper.setWasZoneUsed(true);
				TelnetManager.getInstance().sendCommands("#OUTPUT," + switchedZoneControlHelper.getZone().getIntegrationId() + ",1,0");
				// With isTweaking set, a level query goes out straight after the command through
				// zoneLevelQuery.
				if(switchedZoneControlHelper.isTweaking) {
					zoneLevelQuery(switchedZoneControlHelper);
				}
			}
		} else {
			switchedZoneControlHelper.updateZoneLevel(0);
		}		
	}

	@Override
	public void handleZoneUpdate(SwitchedZoneControlHelper switchedZoneControlHelper, Message msg) {
		
		String[] splitMsg = ((String)msg.obj).split(",");
		// A reply without a second field is ignored.
		if (splitMsg.length > 1) {
			try {
				float zoneLevel = Float.parseFloat(splitMsg[1]);

				// ZoneControlLevelHelper decides which actions carry a level. The value is parsed
				// first, so a malformed value is logged for any action.
				if (ZoneControlLevelHelper.shouldUpdateLevelForAction(splitMsg[0])) {
					// Any positive level counts as on: "1,0.5" or "1,37" stores 100, while "1,0"
					// or a negative value stores 0.
					if (zoneLevel <= 0) {
						switchedZoneControlHelper.updateZoneLevel(0);
					} else {
						switchedZoneControlHelper.updateZoneLevel(100);
					}
				}
			} catch (NumberFormatException e) {
				// A non-numeric level is logged and the stored on/off state is left as it was.
				AppLog.e(LOGGER_TAG, "Error Occurred: zoneLevel is invalid", e);
			}
		}
	}

	@Override
	public void zoneLevelQuery(SwitchedZoneControlHelper switchedZoneControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			if (switchedZoneControlHelper.getZone() != null) {
				// The query takes the integration ID from the helper rather than from the zone.
				TelnetManager.getInstance().sendCommands("?OUTPUT," + switchedZoneControlHelper.getIntegrationId() + ",1");
			}
		} else {
			Message msg = new Message();
			// Demo mode reports the output as off through the same parsing path as a real reply.
			msg.obj = "1,0";
			handleZoneUpdate(switchedZoneControlHelper, msg);
		}
	}
	
	public static class SingletonHolder {
		private static final QSSwitchZoneControlStrategy INSTANCE = new QSSwitchZoneControlStrategy();
	}

}
