/*
 * Drives a Venetian blind zone as a shade group over telnet by building #SHADEGRP commands from
 * the helper's integration id plus lift or tilt action codes. The command methods share one gate.
 * Outside demo mode, and when the helper allows commands, they mark the zone used and send through
 * TelnetManager. Otherwise goToLevel, goToLevelTilt, openTilt and closeTilt write the value into
 * the helper, and the raise, lower and stop methods do nothing. zoneLevelQuery asks for lift
 * (action 1) and tilt (action 14), and handleZoneUpdate turns "action,level" replies into helper
 * updates; in demo mode the query feeds zero-level replies into that same handler.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

/**
 * This strategy is used to control Venetian zones through Shade Group commands.
 */
public class QSVenetianGroupZoneControlStrategy implements VenetianZoneControlStrategy<VenetianZoneControlHelper> {

  private static final String LOGGER_TAG = QSVenetianGroupZoneControlStrategy.class.getSimpleName();

  // Venetian open and closed level constants
  private static final int VENETIAN_OPEN = 50;
  private static final int VENETIAN_CLOSED = 0;

  // Venetian tilt commands (for Venetian Shade Group Id commands)
  private static final String VENETIAN_GROUP_TILT_LEVEL_OPEN_TELNET_COMMAND = ",14,50";
  /**
   * Both tilt constants are appended after #SHADEGRP,<id>, so group 310 gets #SHADEGRP,310,14,50
   * to open and #SHADEGRP,310,14,0 to close. Action 14 is also the tilt code used by
   * zoneLevelQuery and handleZoneUpdate.
   */
  private static final String VENETIAN_GROUP_TILT_LEVEL_CLOSE_TELNET_COMMAND = ",14,0";

  // Raise command
  private static final String VENETIAN_GROUP_TILT_RAISE_TELNET_COMMAND = ",16";

  // Lower command
  private static final String VENETIAN_GROUP_TILT_LOWER_TELNET_COMMAND = ",17";

  // Stop command
  private static final String VENETIAN_GROUP_TILT_RAISELOWER_STOP_TELNET_COMMAND = ",18";

  /**
   * Package-private, so callers outside this package use getInstance. All fields are static
   * constants and each call takes its zone from the helper argument, so one instance serves every
   * zone.
   */
  QSVenetianGroupZoneControlStrategy() {}

  /**
   * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM runs
   * that class initialization once.
   */
  public static class SingletonHolder {
    private static final QSVenetianGroupZoneControlStrategy INSTANCE = new QSVenetianGroupZoneControlStrategy();
  }

  public static QSVenetianGroupZoneControlStrategy getInstance() {
    return SingletonHolder.INSTANCE;
  }

  @Override
  public void goToMax(VenetianZoneControlHelper zoneControlHelper) {
    // Goes through goToLevel, so max gets the same gate and demo fallback; for group 310 it sends
    // #SHADEGRP,310,1,100.
    goToLevel(zoneControlHelper, ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM);
  }

  @Override
  public void goToMin(VenetianZoneControlHelper zoneControlHelper) {
    goToLevel(zoneControlHelper, ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM);
  }

  @Override
  public void goToLevel(VenetianZoneControlHelper zoneControlHelper, int levelInt) {
    // Set level to max or min, if outside range
    if (levelInt > ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM) {
      levelInt = ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM;
    } else if (levelInt < ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM) {
      levelInt = ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM;
    }

    // In demo mode, or when the helper blocks commands, the clamped level is only written to the
    // helper. Otherwise the zone is marked used and the level is sent; for example, 130 on group
    // 310 is clamped and sent as #SHADEGRP,310,1,100.
    if (ApplicationModeHelper.isDemoMode() || !zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.updateZoneLevel(levelInt);
    } else {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + "," + ZoneControlStrategyConstants.QUERY_GOTO_LEVEL_ACTION + "," + levelInt);
    }
  }

  @Override
  public void raise(VenetianZoneControlHelper zoneControlHelper) {
    // No local fallback here: in demo mode or with commands blocked nothing changes. Otherwise it
    // sends #SHADEGRP,<id>,19 to start the group rising.
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + ZoneControlStrategyConstants.SHADEGRP_RAISE_TELNET_COMMAND);
    }
  }

  @Override
  public void lower(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + ZoneControlStrategyConstants.SHADEGRP_LOWER_TELNET_COMMAND);
    }
  }

  @Override
  public void stop(VenetianZoneControlHelper zoneControlHelper) {
    // Action 21 ends a lift movement started with raise (19) or lower (20).
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + ZoneControlStrategyConstants.SHADEGRP_STOP_TELNET_COMMAND);
    }
  }

  @Override
  public void openTilt(VenetianZoneControlHelper zoneControlHelper) {
    // Unlike raiseTilt, this has a local fallback: when no command is sent, the helper's tilt is
    // set to 50, so demo mode still shows the blind open.
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_GROUP_TILT_LEVEL_OPEN_TELNET_COMMAND);
    } else {
      zoneControlHelper.updateVenetianTilt(VENETIAN_OPEN);
    }
  }

  @Override
  public void closeTilt(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_GROUP_TILT_LEVEL_CLOSE_TELNET_COMMAND);
    } else {
      zoneControlHelper.updateVenetianTilt(VENETIAN_CLOSED);
    }
  }

  @Override
  public void goToLevelTilt(VenetianZoneControlHelper zoneControlHelper, int levelInt) {
    // Set level to max or min, if outside range
    if (levelInt > ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM) {
      levelInt = ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM;
    } else if (levelInt < ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM) {
      levelInt = ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM;
    }

    // Tilt is clamped to the same 0..100 range as lift. Level 70 on group 310 goes out as
    // #SHADEGRP,310,14,70, or is written to the helper's tilt when no command is sent.
    if (ApplicationModeHelper.isDemoMode() || !zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.updateVenetianTilt(levelInt);
    } else {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + ZoneControlStrategyConstants.SHADEGRP_VENETIAN_TILT_GOTO_TELNET_COMMAND + levelInt);
    }
  }

  @Override
  public void raiseTilt(VenetianZoneControlHelper zoneControlHelper) {
    // Tilt raise, lower and stop use actions 16, 17 and 18, separate from the lift's 19, 20 and
    // 21; like those, they do nothing in demo mode.
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_GROUP_TILT_RAISE_TELNET_COMMAND);
    }
  }

  @Override
  public void lowerTilt(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_GROUP_TILT_LOWER_TELNET_COMMAND);
    }
  }

  @Override
  public void stopTilt(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_GROUP_TILT_RAISELOWER_STOP_TELNET_COMMAND);
    }
  }

  @Override
  public void zoneLevelQuery(VenetianZoneControlHelper zoneControlHelper) {
    // Demo mode answers the query itself. One Message is filled with "1,0" and then "14,0", and
    // each is handled right away, so lift and tilt both show 0 through the normal reply path.
    if (ApplicationModeHelper.isDemoMode()) {
      // Simulate query response with dummy 0 level message
      Message msg = new Message();
      msg.obj = ZoneControlStrategyConstants.QUERY_SHADEGROUP_LIFT_TELNET_COMMAND + ",0";
      handleZoneUpdate(zoneControlHelper, msg);

      msg.obj = ZoneControlStrategyConstants.QUERY_SHADEGROUP_TILT_TELNET_COMMAND + ",0";
      handleZoneUpdate(zoneControlHelper, msg);
    } else {
      // With no zone on the helper, no query is sent. Otherwise it sends ?SHADEGRP,<id>,1 for lift
      // and ?SHADEGRP,<id>,14 for tilt.
      if (zoneControlHelper.getZone() != null) {
        // Query Lift level
        TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.QUERY_SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + "," + ZoneControlStrategyConstants.QUERY_SHADEGROUP_LIFT_TELNET_COMMAND);
        // Query Tilt level
        TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.QUERY_SHADEGROUP_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + "," + ZoneControlStrategyConstants.QUERY_SHADEGROUP_TILT_TELNET_COMMAND);
      }
    }
  }

  @Override
  public void handleZoneUpdate(VenetianZoneControlHelper zoneControlHelper, Message msg) {
    // msg.obj must be a String of the form action,level. A message with no comma gives one segment
    // and is ignored.
    String[] segments = ((String) msg.obj).split(",");
    if (segments.length > 1) {
      try {
        // A non-numeric level throws NumberFormatException, which is caught below and logged
        // without touching the helper.
        float levelFloated = Float.parseFloat(segments[1]);
        // If the level is between 0 and 1, at least show it with 1%
        // to let user know that it is not 0.
        if (levelFloated > 0 && levelFloated < 1) {
          levelFloated = 1;
        }
        // Math.round rounds half up, so 37.5 becomes 38. A level of 0.4 first becomes 1 in the
        // step above, so "14,0.4" sets tilt to 1.
        int levelInt = Math.round(levelFloated);
        // Action 1 updates lift and action 14 updates tilt; any other action is parsed but
        // dropped.
        if (segments[0].equals(ZoneControlStrategyConstants.QUERY_SHADEGROUP_LIFT_TELNET_COMMAND)) {
          zoneControlHelper.updateZoneLevel(levelInt);
        } else if (segments[0].equals(ZoneControlStrategyConstants.QUERY_SHADEGROUP_TILT_TELNET_COMMAND)) {
          zoneControlHelper.updateVenetianTilt(levelInt);
        }
      } catch (NumberFormatException e) {
        AppLog.e(LOGGER_TAG, "Error Occurred: zoneLevel is invalid", e);
      }
    }
  }
}
