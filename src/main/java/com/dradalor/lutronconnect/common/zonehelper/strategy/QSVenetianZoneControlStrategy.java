/*
 * Drives a Venetian blind zone as one output over telnet by building #OUTPUT,<id> commands, with
 * separate action codes for lift and tilt. The command methods share one gate. Outside demo mode,
 * and when the helper allows commands, they mark the zone used and send through TelnetManager.
 * Otherwise goToLevel, goToLevelTilt, openTilt and closeTilt write the value into the helper, and
 * the raise, lower and stop methods for lift and tilt do nothing. zoneLevelQuery asks for lift and
 * tilt with ?OUTPUT, and handleZoneUpdate turns action,level replies into helper updates; in demo
 * mode the query feeds it zero replies.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlLevelHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;

/**
 * This strategy interacts with Venetian zones through Output commands.
 */
public class QSVenetianZoneControlStrategy implements VenetianZoneControlStrategy<VenetianZoneControlHelper> {

  // Output command prefix
  private static final String OUTPUT_TELNET_COMMAND = "#OUTPUT,";

  // Venetian open level
  private static final int VENETIAN_OPEN = 50;

  // Tilt raise start command
  private static final String VENETIAN_TILT_RAISE_START_TELNET_COMMAND = ",11";

  // Tilt lower start command
  private static final String VENETIAN_TILT_LOWER_START_TELNET_COMMAND = ",12";

  // Tilt stop command
  private static final String VENETIAN_TILT_RAISELOWER_STOP_TELNET_COMMAND = ",13";

  // Venetian lift/tilt commands (for non-Venetian Shade Group Id commands)
  private static final String VENETIAN_TILT_LEVEL_OPEN_TELNET_COMMAND = ",9,50";
  /**
   * Both tilt constants follow #OUTPUT,<id>, so output 310 gets #OUTPUT,310,9,50 to open and
   * #OUTPUT,310,9,0 to close. Action 9 is the same tilt code as QUERY_GOTO_TILT_ACTION, used in
   * queries and replies.
   */
  private static final String VENETIAN_TILT_LEVEL_CLOSE_TELNET_COMMAND = ",9,0";

  // Lift raise start command
  private static final String VENETIAN_LIFT_RAISE_START_TELNET_COMMAND = ",14";

  // Lift lower start command
  private static final String VENETIAN_LIFT_LOWER_START_TELNET_COMMAND = ",15";

  // Lift stop command
  private static final String VENETIAN_LIFT_RAISELOWER_STOP_TELNET_COMMAND = ",16";

  /**
   * Package-private, so callers outside this package use getInstance. All fields are static
   * constants, so one instance serves every zone passed in through a helper.
   */
  QSVenetianZoneControlStrategy() {}

  /**
   * Holder idiom: INSTANCE is built when getInstance first loads this class, and the JVM runs that
   * initialization once.
   */
  public static class SingletonHolder {
    private static final QSVenetianZoneControlStrategy INSTANCE = new QSVenetianZoneControlStrategy();
  }

  public static QSVenetianZoneControlStrategy getInstance() {
    return SingletonHolder.INSTANCE;
  }

  @Override
  public void goToMax(VenetianZoneControlHelper zoneControlHelper) {
    // Goes through goToLevel: for output 310 it sends #OUTPUT,310,1,100, or sets the helper level
    // to 100 when no command is sent.
    goToLevel(zoneControlHelper, ZoneControlStrategyConstants.ZONE_LEVEL_MAXIMUM);
  }

  @Override
  public void goToMin(VenetianZoneControlHelper zoneControlHelper) {
    goToLevel(zoneControlHelper, ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM);
  }

  @Override
  public void goToLevel(VenetianZoneControlHelper zoneControlHelper, int levelInt) {
    // levelInt is used as given, with no range clamp. For output 310, level 25 is sent as
    // #OUTPUT,310,1,25, or written to the helper when the gate blocks sending.
    if (ApplicationModeHelper.isDemoMode() || !zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.updateZoneLevel(levelInt);
    } else {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + "," + ZoneControlStrategyConstants.QUERY_GOTO_LEVEL_ACTION + "," + levelInt);
    }
  }

  @Override
  public void raise(VenetianZoneControlHelper zoneControlHelper) {
    // Lift raise, lower and stop use actions 14, 15 and 16 on the output, and tilt uses 11, 12 and
    // 13. None of them change the helper when no command is sent.
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_LIFT_RAISE_START_TELNET_COMMAND);
    }
  }

  @Override
  public void lower(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_LIFT_LOWER_START_TELNET_COMMAND);
    }
  }

  @Override
  public void stop(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_LIFT_RAISELOWER_STOP_TELNET_COMMAND);
    }
  }

  @Override
  public void openTilt(VenetianZoneControlHelper zoneControlHelper) {
    // When no command is sent, the helper's tilt is set to VENETIAN_OPEN (50), matching the open
    // command's level.
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_TILT_LEVEL_OPEN_TELNET_COMMAND);
    } else {
      zoneControlHelper.updateVenetianTilt(VENETIAN_OPEN);
    }
  }

  @Override
  public void closeTilt(VenetianZoneControlHelper zoneControlHelper) {
    // The local fallback writes ZONE_LEVEL_MINIMUM, which is 0 and matches the 0 sent in the close
    // command.
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_TILT_LEVEL_CLOSE_TELNET_COMMAND);
    } else {
      zoneControlHelper.updateVenetianTilt(ZoneControlStrategyConstants.ZONE_LEVEL_MINIMUM);
    }
  }

  @Override
  public void goToLevelTilt(VenetianZoneControlHelper zoneControlHelper, int levelInt) {
    // Sends #OUTPUT,<id>,9,<level>, for example #OUTPUT,310,9,25. The level is not clamped, and
    // the helper gets it unchanged when no command is sent.
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + ZoneControlStrategyConstants.VENETIAN_TILT_GOTO_TELNET_COMMAND + levelInt);
    } else {
      zoneControlHelper.updateVenetianTilt(levelInt);
    }
  }

  @Override
  public void raiseTilt(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_TILT_RAISE_START_TELNET_COMMAND);
    }
  }

  @Override
  public void lowerTilt(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_TILT_LOWER_START_TELNET_COMMAND);
    }
  }

  @Override
  public void stopTilt(VenetianZoneControlHelper zoneControlHelper) {
    if (!ApplicationModeHelper.isDemoMode() && zoneControlHelper.shouldSendProcCommands()) {
      zoneControlHelper.setWasZoneUsed(true);
      TelnetManager.getInstance().sendCommands(OUTPUT_TELNET_COMMAND + zoneControlHelper.getIntegrationId() + VENETIAN_TILT_RAISELOWER_STOP_TELNET_COMMAND);
    }
  }

  @Override
  public void zoneLevelQuery(VenetianZoneControlHelper zoneControlHelper) {
    // Demo mode fills one Message with "1,0" and then "9,0" and handles each right away, setting
    // lift and tilt to 0 through the normal reply path.
    if (ApplicationModeHelper.isDemoMode()) {
      // Simulate query response with dummy 0 level message
      Message msg = new Message();
      msg.obj = ZoneControlStrategyConstants.QUERY_GOTO_LEVEL_ACTION + ",0";
      handleZoneUpdate(zoneControlHelper, msg);

      msg.obj = ZoneControlStrategyConstants.QUERY_GOTO_TILT_ACTION + ",0";
      handleZoneUpdate(zoneControlHelper, msg);
    } else {
      // Nothing is sent when the helper has no zone. Otherwise lift is queried with ?OUTPUT,<id>,1
      // and tilt with ?OUTPUT,<id>,9.
      if (zoneControlHelper.getZone() != null) {
        // Query Zone level for non-Venetian Shade Group Id
        TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.QUERY_OUTPUT_TELNET_COMMAND
          + zoneControlHelper.getIntegrationId() + ZoneControlStrategyConstants.QUERY_OUTPUT_TELNET_COMMAND_PARAMETER);

        TelnetManager.getInstance().sendCommands(ZoneControlStrategyConstants.QUERY_OUTPUT_TELNET_COMMAND
          + zoneControlHelper.getIntegrationId() + "," + ZoneControlStrategyConstants.QUERY_GOTO_TILT_ACTION);
      }
    }
  }

  @Override
  public void handleZoneUpdate(VenetianZoneControlHelper zoneControlHelper, Message msg) {
    // msg.obj must be a String such as "9,12.5". With no comma there is one segment and the
    // message is ignored.
    String[] segments = ((String) msg.obj).split(",");
    if (segments.length > 1) {
      float levelFloated = Float.parseFloat(segments[1]);
      // If the level is between 0 and 1, at least show it with 1%
      // to let user know that it is not 0.
      if (levelFloated > 0 && levelFloated < 1) {
        levelFloated = 1;
      }
      // For example, "9,12.5" rounds to 13, and "1,0.3" becomes 1 through the step above.
      int levelInt = Math.round(levelFloated);
      // The helper's action check runs first and decides lift updates. The tilt branch (action 9)
      // is reached only when that check rejects the action, and any other action is dropped.
      if (ZoneControlLevelHelper.shouldUpdateLevelForAction(segments[0])) {
        zoneControlHelper.updateZoneLevel(levelInt);
      } else if (segments[0].equals(ZoneControlStrategyConstants.QUERY_GOTO_TILT_ACTION)) {
        zoneControlHelper.updateVenetianTilt(levelInt);
      }
    }
  }
}
