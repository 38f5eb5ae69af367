package com.dradalor.leaplib.leapenum;

/** Command types used in LEAP. */
public enum CommandTypeEnum {
  /** Command for looking up addressable resources. */
  LookupResource,

  /** Command for lighting zones. */
  GoToDimmedLevel,

  /** Command for spectral lighting zones. */
  GoToSpectrumTuningLevel,

  /** Command for switched lighting zones. */
  GoToSwitchedLevel,

  /** Command for shade lift. */
  GoToShadeLevel,

  /** Command for shade lift + tilt. */
  GoToShadeLevelWithTilt,

  /** Command for shade lift + tilt when closed. */
  GoToShadeLevelWithTiltWhenClosed,

  /** Command for mixed area (lighting and shades). */
  GoToMixedLevel,


  /**
   * Button actions. Constant names are compared and printed through name(), so a rename changes
   * the string any name-based mapping of this enum produces.
   */
  PressAndRelease,
  /**
   * PressAndHold and Release are separate constants, so a hold and its end travel as two commands.
   */
  PressAndHold,
  /**
   * Keep Release distinct from Stop, StopLift and StopLevel; each is its own constant.
   */
  Release,

  /** Command for compiling and starting a log package. */
  GenerateLogPackage,

  /** Save the fully opened position of a shade. */
  ShadeLimitSaveOpen,

  /** Save the fully closed position of a shade. */
  ShadeLimitSaveClosed,

  /** Command to raise the lifted limit relative to the current position. */
  ShadeLimitRaiseLift,

  /** Command to lower the lifted limit relative to the current position. */
  ShadeLimitLowerLift,

  /** Command to raise the opening tilt limit relative to the current position. */
  ShadeLimitRaiseTilt,

  /** Command to lower the opening tilt limit relative to the current position. */
  ShadeLimitLowerTilt,

  /** Save the horizontal tilt reference limit. */
  ShadeLimitSaveHorizontalReference,

  /** Move the shade to its closed limit. */
  TestCloseLimit,

  /** Move the shade to its opened limit. */
  TestOpenLimit,

  /** Move the shade to the horizontal position. */
  TestHorizontalReference,

  /** Trigger a timeclock event. */
  TestThisTimeclockEvent,

  /** Enter shade limit setting mode to allow precision limit setting. */
  EnterShadeLimitSetMode,

  /** Exit shade limit setting mode to allow normal operation. */
  ExitShadeLimitSetMode,

  /** Command for raising shades. */
  Raise,

  /** Command for lowering shades. */
  Lower,

  /** Command for stopping shades. */
  Stop,

  /** Command for raising the lifting axis of shades. */
  RaiseLift,

  /** Command for lowering the lifting axis of shades. */
  LowerLift,

  /** Command for stopping the lifting axis of shades. */
  StopLift,

  /** Command for raising the tilting axis of shades. */
  RaiseTilt,

  /** Command for lowering the tilting axis of shades. */
  LowerTilt,

  /** Command for stopping the tilt of shades. */
  StopTilt,

  /** Command for raising the level of dimmers. */
  RaiseLevel,

  /** Command for lowering the level of dimmers. */
  LowerLevel,

  /** Command for stopping the level of dimmers. */
  StopLevel,

  /**
   * ExtractPairedDevices has matching paired-device extraction body types in
   * LeapMessageBodyTypeEnum. Keep the names spelled as they are, because name-based parsing is
   * exact and case-sensitive.
   */
  ExtractPairedDevices,
  /**
   * Cancel is a separate constant from Stop, and the two must not be merged.
   */
  Cancel,

  /** Command for executing a service. */
  Execute,

  /** Command for triggering an intruder detected action. */
  IntruderDetected,

  /** Command for re-transferring the configuration to a device. */
  RetransferConfiguration,

  /** Command for setting a fan speed. */
  GoToFanSpeed,

  /** Command for starting an identify sequence. */
  StartIdentify,

  /** Command for stopping an identify sequence.*/
  StopIdentify,

  /** Command for initiating the discovery of unassociated devices within the system. */
  RequestBeginUnassociatedDeviceDiscovery,

  /** Command for testing an occupancy group action to the occupied state. */
  TestOccupiedAction,

  /** Command for testing an occupancy group action to the unoccupied state. */
  TestUnoccupiedAction,
}
