/*
 * Recalls presets on a shade group through #SHADEGRP action 6 and tracks which preset the group is
 * on. goToScene sends the preset number while live and otherwise stores it locally.
 * groupPresetQuery asks for action 6, and handleGroupUpdate turns a "6,<n>" reply into the stored
 * level.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.ShadeGroupPresetControlHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSShadeGroupPresetControlStrategy implements ShadeGroupPresetControlStrategy{
	
	
	private QSShadeGroupPresetControlStrategy() {		
	}
	
	public static QSShadeGroupPresetControlStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
    public void goToScene(ShadeGroupPresetControlHelper shadeGroupPresetControlHelper, int levelToGo) {
		// A preset outside 0 to 30 is dropped with no command and no local update, so 31 does
		// nothing.
		if (levelToGo >= 0 && levelToGo <= 30) {
			if (!ApplicationModeHelper.isDemoMode() && shadeGroupPresetControlHelper.shouldSendProcCommands()) {
				shadeGroupPresetControlHelper.setWasZoneUsed(true);
				if (shadeGroupPresetControlHelper.getZone() != null) {
					TelnetManager.getInstance().sendCommands("#SHADEGRP," + shadeGroupPresetControlHelper.getZone().getIntegrationId() + ",6," + levelToGo);
				}
			} else {
				// Runs in demo mode or when the helper suppresses commands, and stores the preset
				// locally instead of sending it.
				shadeGroupPresetControlHelper.updateZoneLevel(levelToGo);
			}
		}
	}
	
	@Override
    public void handleGroupUpdate(ShadeGroupPresetControlHelper shadeGroupPresetControlHelper, Message msg) {
		
		String[] splitMsg = ((String)msg.obj).split(",");		
		// Replies for other actions, and replies with no second field, are ignored.
		if (splitMsg.length > 1 && splitMsg[0].equals("6")) {
			try {
				shadeGroupPresetControlHelper.updateZoneLevel(Integer.parseInt(splitMsg[1]));
			} catch (NumberFormatException e) {
				// A non-numeric preset such as "6,x" is stored as -1 instead of throwing.
				shadeGroupPresetControlHelper.updateZoneLevel(-1);
			}
		}
	}
	
	@Override
    public void groupPresetQuery(ShadeGroupPresetControlHelper shadeGroupPresetControlHelper) {
		if (!ApplicationModeHelper.isDemoMode()) {
			TelnetManager.getInstance().sendCommands("?SHADEGRP," + shadeGroupPresetControlHelper.getZone().getIntegrationId() + ",6");
		} else {
			Message msg = new Message();
			// The demo reply reports preset 1 through the normal parsing path.
			msg.obj = "6,1";
			handleGroupUpdate(shadeGroupPresetControlHelper, msg);
		}
	}
	
	public static class SingletonHolder {
		private static final QSShadeGroupPresetControlStrategy INSTANCE = new QSShadeGroupPresetControlStrategy();
	}

}
