/*
 * Drives fan zones with the same command pattern as the dimmed strategy, through the shared
 * TelnetManager and a lazily created singleton. Each speed method sets one fixed level from
 * DradalorConstant.FanLevels. In demo mode, or when the helper should not send commands, only the
 * local level is updated. Otherwise the zone is marked used and #OUTPUT,<integrationId>,1,<level>
 * is sent, followed by a level query while the helper is tweaking. In demo mode the query feeds a
 * synthetic off-level status back through handleZoneUpdate.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

public class QSFanZoneControlStrategy implements FanZoneControlStrategy {


    /**
     * The private constructor keeps SingletonHolder.INSTANCE the only instance.
     */
    private QSFanZoneControlStrategy() {
    }

    public static QSFanZoneControlStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void turnOnHigh(FanZoneControlHelper controlHelper) {
        // Local-only path: the helper's level is set to the HIGH level and nothing is sent.
        if (ApplicationModeHelper.isDemoMode() || !controlHelper.shouldSendProcCommands()) {
            controlHelper.updateZoneLevel(DradalorConstant.FanLevels.HIGH.getLevel());
        } else {
            // With a null zone, nothing is sent and the local level is left unchanged.
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",1,"
                        + DradalorConstant.FanLevels.HIGH.getLevel();
                TelnetManager.getInstance().sendCommands(commandString);
                // While tweaking, a status query is sent right after the set command.
                if (controlHelper.isTweaking) {
                    zoneLevelQuery(controlHelper);
                }
            }
        }
    }

    @Override
    public void turnOnMediumHigh(FanZoneControlHelper controlHelper) {
        if (ApplicationModeHelper.isDemoMode() || !controlHelper.shouldSendProcCommands()) {
            controlHelper.updateZoneLevel(DradalorConstant.FanLevels.MEDIUM_HIGH.getLevel());
        } else {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",1,"
                        + DradalorConstant.FanLevels.MEDIUM_HIGH.getLevel();
                TelnetManager.getInstance().sendCommands(commandString);
                if (controlHelper.isTweaking) {
                    zoneLevelQuery(controlHelper);
                }
            }
        }
    }

    @Override
    public void turnOnMedium(FanZoneControlHelper controlHelper) {
        if (ApplicationModeHelper.isDemoMode() || !controlHelper.shouldSendProcCommands()) {
            controlHelper.updateZoneLevel(DradalorConstant.FanLevels.MEDIUM.getLevel());
        } else {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",1,"
                        + DradalorConstant.FanLevels.MEDIUM.getLevel();
                TelnetManager.getInstance().sendCommands(commandString);
                if (controlHelper.isTweaking) {
                    zoneLevelQuery(controlHelper);
                }
            }
        }
    }

    @Override
    public void turnOnLow(FanZoneControlHelper controlHelper) {
        if (ApplicationModeHelper.isDemoMode() || !controlHelper.shouldSendProcCommands()) {
            controlHelper.updateZoneLevel(DradalorConstant.FanLevels.LOW.getLevel());
        } else {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",1,"
                        + DradalorConstant.FanLevels.LOW.getLevel();
                TelnetManager.getInstance().sendCommands(commandString);
                if (controlHelper.isTweaking) {
                    zoneLevelQuery(controlHelper);
                }
            }
        }
    }

    @Override
    public void turnOff(FanZoneControlHelper controlHelper) {
        // Off uses the same set-level command as the speeds, with the OFF level from FanLevels,
        // rather than a separate off action.
        if (ApplicationModeHelper.isDemoMode() || !controlHelper.shouldSendProcCommands()) {
            controlHelper.updateZoneLevel(DradalorConstant.FanLevels.OFF.getLevel());
        } else {
            if (controlHelper.getZone() != null) {
                controlHelper.setWasZoneUsed(true);
                String commandString = "#OUTPUT,"
                        + controlHelper.getZone().getIntegrationId()
                        + ",1,"
                        + DradalorConstant.FanLevels.OFF.getLevel();
                TelnetManager.getInstance().sendCommands(commandString);
                if (controlHelper.isTweaking) {
                    zoneLevelQuery(controlHelper);
                }
            }
        }
    }

    @Override
    public void handleZoneUpdate(FanZoneControlHelper controlHelper, Message message) {
        // Field 0 of the split status is the action checked by shouldUpdateLevelForAction and
        // field 1 is the level; a string with fewer than two fields is ignored.
        String[] strArray = ((String) message.obj).split(",");
        if (strArray.length > 1) {
            // The level is rounded to the nearest int with no round-up of small values, so "1,0.4"
            // gives 0 and "1,33.5" gives 34. A non-numeric level is not caught here, so
            // Float.parseFloat's NumberFormatException reaches the caller.
            int zoneLevel = Math.round(Float.parseFloat(strArray[1]));
            if (ZoneControlLevelHelper.shouldUpdateLevelForAction(strArray[0])) {
                controlHelper.updateZoneLevel(zoneLevel);
            }
        }
    }

    @Override
    public void zoneLevelQuery(FanZoneControlHelper controlHelper) {
        if (!ApplicationModeHelper.isDemoMode()) {
            if (controlHelper.getZone() != null) {
                // The query asks for the zone's output level with ?OUTPUT,<integrationId>,1;
                // nothing is sent when the zone is null.
                String commandString = "?OUTPUT," + controlHelper.getIntegrationId() + ",1";
                TelnetManager.getInstance().sendCommands(commandString);
            }
        } else {
            Message message = new Message();
            // In demo mode no query is sent. A status of action 1 with the OFF level goes through
            // handleZoneUpdate instead, so demo queries report the fan as off when action 1 passes
            // shouldUpdateLevelForAction.
            message.obj = "1," + DradalorConstant.FanLevels.OFF.getLevel();
            handleZoneUpdate(controlHelper, message);
        }
    }

    public static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, which creates the single
         * instance once and thread-safely under class-initialization rules.
         */
        private static final QSFanZoneControlStrategy INSTANCE = new QSFanZoneControlStrategy();
    }
}
