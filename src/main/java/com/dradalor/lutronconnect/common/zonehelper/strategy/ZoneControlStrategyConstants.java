package com.dradalor.lutronconnect.common.zonehelper.strategy;

/**
 * Telnet command fragments and level limits shared by the zone strategies. Fragments starting with
 * "," are appended after an integration id.
 */
public class ZoneControlStrategyConstants {

  /**
   * Zone level query using telnet
   * Ex.1: ?OUTPUT,IntegrationID,1
   * Ex.2: ?OUTPUT,322,1
   */
  static final String QUERY_OUTPUT_TELNET_COMMAND = "?OUTPUT,";
  static final String QUERY_OUTPUT_TELNET_COMMAND_PARAMETER = ",1";

  static final String BLIND_ZERO_CROSS = "28";

  /**
   * Shade Group Id Constants
   */
  static final String QUERY_SHADEGROUP_TELNET_COMMAND = "?SHADEGRP,";
  /**
   * Action 1 is lift level and action 14 is tilt level. These are also the first field of a group
   * reply.
   */
  static final String QUERY_SHADEGROUP_LIFT_TELNET_COMMAND = "1";
  public static final String QUERY_SHADEGROUP_TILT_TELNET_COMMAND = "14";
  public static final String QUERY_ZONE_LOCKED_ACTION = "30";
  public static final String QUERY_SHADEGROUP_PRESET_TELNET_COMMAND = "6";

  /* For custom tilt commands the program will also send
  * #SHADEGRP,ID,14,XX where XX is the tilt level*/
  static final String SHADEGRP_VENETIAN_TILT_GOTO_TELNET_COMMAND = ",14,";

  /**
   * Shade group raise/lower/stop commands
   */
  static final String SHADEGRP_STOP_TELNET_COMMAND = ",21";
  static final String SHADEGRP_RAISE_TELNET_COMMAND = ",19";
  static final String SHADEGRP_LOWER_TELNET_COMMAND = ",20";

  /**
   * Goto preset command with scene index
   * Ex.1: #SHADEGRP,327,6,2
   */
  static final String SHADEGROUP_GOTO_PRESET_TELNET_COMMAND = ",6";

  /**
   * Group preset range
   */
  static final int GROUP_PRESET_MINIMUM = 0;
  /**
   * Scene indexes accepted for group presets run from 0 to 30 inclusive.
   */
  static final int GROUP_PRESET_MAXIMUM = 30;

  /**
   * Venetian tilt level command for outputs
   * Ex.1: Sets Tilt to 25%
   * #OUTPUT,310,9,25
   */
  static final String VENETIAN_TILT_GOTO_TELNET_COMMAND = ",9,";

  /**
   * Zone level query actions
   */
  public static final String QUERY_GOTO_LEVEL_ACTION = "1";
  public static final String QUERY_GOTO_TILT_ACTION = "9";

  /**
   * Zone level constants.
   */
  public static final int ZONE_LEVEL_MINIMUM = 0;
  /**
   * Levels are percentages from 0 to 100, and the Venetian group strategy clamps to this range.
   */
  public static final int ZONE_LEVEL_MAXIMUM = 100;
  public static final int ZONE_LEVEL_RAISE_LOWER_RATE = 75;

  public static final int HORIZONTAL_SHEER_TILT_MAX = 50;

  /**
   * Sheer blind zero-cross ranges
   **/
  public static final int SHEER_BLIND_ZERO_CROSS_LIFT_RANGE = 0;
  public static final int SHEER_BLIND_ZERO_CROSS_TILT_RANGE = 1;

  /**
   * Zone motor actions
   */
  public static final int RAISE_MOTOR_ACTION = 2;
  public static final int LOWER_MOTOR_ACTION = 3;
  public static final int STOP_MOTOR_ACTION = 4;

  /**
   * Generic output raise, lower and stop actions, matching actions 2, 3 and 4 above.
   */
  static final String RAISE_START_TELNET_COMMAND = ",2";
  static final String LOWER_START_TELNET_COMMAND = ",3";
  static final String RAISELOWER_STOP_TELNET_COMMAND = ",4";

  // Zone on/off commands
  static final String ZONE_ON_TELNET_COMMAND = ",1,100";
  static final String ZONE_OFF_TELNET_COMMAND = ",1,0";

  /**
   * Shade Group command prefix
   * Ex.1: Sets Venetian Group Lift to 25%
   * #SHADEGRP,310,1,25
   *
   * Note: "310" is the Shade Group ID, not the lift ID
   */
  public static final String SHADEGROUP_TELNET_COMMAND = "#SHADEGRP,";
  public static final int VIBRANCY_LEVEL_HIGH = 100;
  public static final int VIBRANCY_LEVEL_LOW = 25;
  public static final int CCT_FOR_VIBRANCY_HIGH_LOW = 3000;
  public static final int SEND_GOTO_LEVEL_COMMAND_DELAY = 500;
  public static final int VENETIAN_TILT_OPEN = 50;

  /**
   * Private constructor: this class holds only constants and is never instantiated.
   */
  private ZoneControlStrategyConstants() {}
}
