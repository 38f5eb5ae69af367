/*
 * Drives dimmed zones through the shared TelnetManager as a lazily created singleton. Every
 * set-level method first checks demo mode and shouldSendProcCommands. If either applies, only the
 * helper's local level is updated; otherwise the zone is marked used and
 * #OUTPUT,<integrationId>,1,<level> is sent. When the helper is tweaking, a level query follows
 * each set command. handleZoneUpdate parses status strings such as "1,57.6".
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSDimmedZoneControlStrategy implements ZoneControlStrategy<DimmedZoneControlHelper> {

    private static final String LOGGER_TAG = "QSDimmedZoneControlStrategy";

    /**
     * The private constructor keeps SingletonHolder.INSTANCE the only instance.
     */
    private QSDimmedZoneControlStrategy() {
    }

    public static QSDimmedZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void goToMax(DimmedZoneControlHelper controlHelper) {
        // In demo mode, or when the helper should not send commands, the level is set locally to
        // 100 and nothing is sent.
        if (ApplicationModeHelper.isDemoMode() || !controlHelper.shouldSendProcCommands()) {
            controlHelper.updateZoneLevel(100);
        } else {
            // With a null zone, nothing is sent and the local level is left unchanged.
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",1,100";
                TelnetManager.getInstance().sendCommands(commandString);
                // While tweaking, a status query is sent right after the set command.
                if (controlHelper.isTweaking) {
                    zoneLevelQuery(controlHelper);
                }
            }
        }
    }

    @Override
    public void goToMin(DimmedZoneControlHelper controlHelper) {
        if (ApplicationModeHelper.isDemoMode() || !controlHelper.shouldSendProcCommands()) {
            controlHelper.updateZoneLevel(0);
        } else {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",1,0";
                TelnetManager.getInstance().sendCommands(commandString);
                if (controlHelper.isTweaking) {
                    zoneLevelQuery(controlHelper);
                }
            }
        }
    }

    @Override
    public void goToLevel(DimmedZoneControlHelper controlHelper, int zoneLevel) {
        // Out-of-range levels such as 101 or -1 are dropped with no local update and no command,
        // in both modes.
        if (zoneLevel < 0 || zoneLevel > 100) {
            // invalid zone level
            return;
        }

        if (ApplicationModeHelper.isDemoMode() || !controlHelper.shouldSendProcCommands()) {
            controlHelper.updateZoneLevel(zoneLevel);
        } else {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",1,"
                        + zoneLevel;
                TelnetManager.getInstance().sendCommands(commandString);
                if (controlHelper.isTweaking) {
                    zoneLevelQuery(controlHelper);
                }
            }
        }
    }

    @Override
    public void raise(DimmedZoneControlHelper controlHelper) {
        // Raise, lower and stop have no local fallback: in demo mode, or when commands should not
        // be sent, they do nothing at all.
        if (!ApplicationModeHelper.isDemoMode() && controlHelper.shouldSendProcCommands()) {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                // Raise sends action code 2 with no level; lower sends 3 and stop sends 4 in the
                // same way.
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",2";
                TelnetManager.getInstance().sendCommands(commandString);
            }
        }
    }

    @Override
    public void lower(DimmedZoneControlHelper controlHelper) {
        if (!ApplicationModeHelper.isDemoMode() && controlHelper.shouldSendProcCommands()) {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",3";
                TelnetManager.getInstance().sendCommands(commandString);
            }
        }
    }

    @Override
    public void stop(DimmedZoneControlHelper controlHelper) {
        if (!ApplicationModeHelper.isDemoMode() && controlHelper.shouldSendProcCommands()) {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",4";
                TelnetManager.getInstance().sendCommands(commandString);
            }
        }
    }

    @Override
    public void handleZoneUpdate(DimmedZoneControlHelper controlHelper, Message message) {
        // Status strings are split on commas: field 0 is the action passed to
        // shouldUpdateLevelForAction and field 1 is the level. A string with fewer than two fields
        // is ignored.
        String[] strArray = ((String) message.obj).split(",");
        if (strArray.length > 1) {
            try {

                float level = Float.parseFloat(strArray[1]);
                // Round up '0 < level < 1' to 1 so a lit zone is not shown as 0.
                if (level > 0 && level < 1) {
                    level = 1;
                }
                // For "1,57.6" the level becomes 58, and "1,0.3" becomes 1 through the round-up.
                int zoneLevel = Math.round(level);
                if (ZoneControlLevelHelper.shouldUpdateLevelForAction(strArray[0])) {
                    controlHelper.updateZoneLevel(zoneLevel);
                }

            } catch (NumberFormatException e) {
                // A non-numeric level is logged and the helper's level stays unchanged.
                AppLog.e(LOGGER_TAG, "Error Occurred: zoneLevel is invalid", e);
            }
        }
    }

    @Override
    public void zoneLevelQuery(DimmedZoneControlHelper controlHelper) {
        if (!ApplicationModeHelper.isDemoMode()) {
            if (controlHelper.getZone() != null) {
                String commandString = "?OUTPUT," + controlHelper
                        .getIntegrationId() + ",1";
                TelnetManager.getInstance().sendCommands(commandString);
            }
        } else {
            // In demo mode no query is sent. A made-up "1,0" status is run through
            // handleZoneUpdate instead, so a demo query reports level 0 when action 1 passes
            // shouldUpdateLevelForAction.
            Message message = new Message();
            message.obj = "1,0";
            handleZoneUpdate(controlHelper, message);
        }
    }

    public static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, and class-initialization rules
         * make the single instance get created once, even across threads.
         */
        private static final QSDimmedZoneControlStrategy INSTANCE = new QSDimmedZoneControlStrategy();
    }
}
