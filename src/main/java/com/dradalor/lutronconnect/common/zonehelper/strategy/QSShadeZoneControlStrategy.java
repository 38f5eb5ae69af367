/*
 * Controls a single shade output with #OUTPUT commands keyed by the zone's integration ID. Level
 * changes use action 1 with a value, and raise, lower and stop use actions 2, 3 and 4. Every live
 * send marks the zone as used. The level methods fall back to writing the target level locally
 * when they do not send. Raise, lower and stop have no such fallback. Replies come back through
 * handleZoneUpdate, which parses the level, rounds it and stores it when ZoneControlLevelHelper
 * accepts the action. Level queries ask for action 1, and in demo mode the query is answered
 * locally with "1,0".
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSShadeZoneControlStrategy implements ZoneControlStrategy<ShadeZoneControlHelper> {

    private static final String LOGGER_TAG = QSShadeZoneControlStrategy.class.getSimpleName();

    private QSShadeZoneControlStrategy() {

    }

    public static QSShadeZoneControlStrategy getInstance() {
        // Returns the single shared instance, which the holder class creates the first time it is
        // loaded.
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void goToMax(ShadeZoneControlHelper shadeZoneControlHelper) {
        // goToMax and goToMin check only demo mode and the zone, not shouldSendProcCommands.
        // Outside demo mode with no zone, nothing is sent or stored.
        if (!ApplicationModeHelper.isDemoMode()) {
            if (shadeZoneControlHelper.getZone() != null) {
                shadeZoneControlHelper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + shadeZoneControlHelper.getZone().getIntegrationId() + ",1,100");
            }
        } else {
            // In demo mode 100 is stored locally in place of a reply.
            shadeZoneControlHelper.updateZoneLevel(100);
        }
    }

    @Override
    public void goToMin(ShadeZoneControlHelper shadeZoneControlHelper) {
        if (!ApplicationModeHelper.isDemoMode()) {
            if (shadeZoneControlHelper.getZone() != null) {
                shadeZoneControlHelper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + shadeZoneControlHelper.getZone().getIntegrationId() + ",1,0");
            }
        } else {
            // In demo mode 0 is stored locally in place of a reply.
            shadeZoneControlHelper.updateZoneLevel(0);
        }
    }

    @Override
    public void goToLevel(ShadeZoneControlHelper shadeZoneControlHelper, int levelToGo) {
        // Out-of-range targets are rejected outright, not clamped: 101 or -1 returns with no
        // command and no local change.
        if (levelToGo < 0 || levelToGo > 100) {
            return;
        }
        // Unlike goToMax and goToMin, this also honours shouldSendProcCommands.
        if (!ApplicationModeHelper.isDemoMode() && shadeZoneControlHelper.shouldSendProcCommands()) {
            if (shadeZoneControlHelper.getZone() != null) {
                shadeZoneControlHelper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + shadeZoneControlHelper.getZone().getIntegrationId() + ",1," + levelToGo);
            }
        } else {
            // Reached in demo mode or when the helper suppresses commands, so the stored level
            // still moves to the target.
            shadeZoneControlHelper.updateZoneLevel(levelToGo);
        }
    }

    @Override
    public void raise(ShadeZoneControlHelper shadeZoneControlHelper) {
        // When nothing is sent, the stored level stays where it is because there is no local
        // fallback.
        if (!ApplicationModeHelper.isDemoMode() && shadeZoneControlHelper.shouldSendProcCommands()) {
            if (shadeZoneControlHelper.getZone() != null) {
                shadeZoneControlHelper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + shadeZoneControlHelper.getZone().getIntegrationId() + ",2");
            }
        }
    }

    @Override
    public void lower(ShadeZoneControlHelper shadeZoneControlHelper) {
        // Same guards as raise, with action 3.
        if (!ApplicationModeHelper.isDemoMode() && shadeZoneControlHelper.shouldSendProcCommands()) {
            if (shadeZoneControlHelper.getZone() != null) {
                shadeZoneControlHelper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + shadeZoneControlHelper.getZone().getIntegrationId() + ",3");
            }
        }
    }

    @Override
    public void stop(ShadeZoneControlHelper shadeZoneControlHelper) {
        // Same guards as raise, with action 4.
        if (!ApplicationModeHelper.isDemoMode() && shadeZoneControlHelper.shouldSendProcCommands()) {
            if (shadeZoneControlHelper.getZone() != null) {
                shadeZoneControlHelper.setWasZoneUsed(true);
                TelnetManager.getInstance().sendCommands("#OUTPUT," + shadeZoneControlHelper.getZone().getIntegrationId() + ",4");
            }
        }
    }

    @Override
    public void handleZoneUpdate(ShadeZoneControlHelper shadeZoneControlHelper, Message msg) {

        String[] splitMsg = ((String) msg.obj).split(",");
        // A reply without a second field is ignored.
        if (splitMsg.length > 1) {
            try {
                float zoneLevel = Float.parseFloat(splitMsg[1]);

                // Any level strictly between 0 and 1 counts as 1
                if (zoneLevel > 0 && zoneLevel < 1) {
                    zoneLevel = 1;
                }
                // Math.round rounds halves up, so "1,66.5" stores 67 and "1,0.3" stores 1 because
                // of the step above.
                int roundLevel = Math.round(zoneLevel);

                // ZoneControlLevelHelper decides which actions carry a level. Because the value is
                // parsed before this check, a malformed value is logged for any action.
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(splitMsg[0])) {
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
                // The query takes the integration ID from the helper, while the command methods
                // read it from the zone.
                TelnetManager.getInstance().sendCommands("?OUTPUT," + shadeZoneControlHelper.getIntegrationId() + ",1");
            }
        } else {
            Message msg = new Message();
            // Demo mode reports level 0 through the same parsing path as a real reply.
            msg.obj = "1,0";
            handleZoneUpdate(shadeZoneControlHelper, msg);
        }
    }

    public static class SingletonHolder {
        private static final QSShadeZoneControlStrategy INSTANCE = new QSShadeZoneControlStrategy();
    }

}
