package com.dradalor.leaplib.leapenum;

/**
 * LEAP response processors. These correspond to the actual types in the communique body of the
 * response that are directed to client subscription handlers.
 */
public enum LeapResponseProcessorEnum {
  /**
   * These names are body keys, not LeapMessageBodyTypeEnum names. The singular form is for one
   * object and the plural for a list, for example SonosSpeaker and SonosSpeakers, and both forms
   * must stay present.
   */
  Servers,
  Services,
  PingResponse,
  LEAPVersion,
  LookupResults,
  Preset,
  Type,
  ZoneStatuses,

  // Direct Fan and Cabled Fan
  FanSpeedAssignment,
  FanSpeedAssignments,

  // Shade Group Statuses
  ShadeGroupStatuses,

  // Shade Level with Tilt
  ShadeLevelWithTiltAssignment,
  ShadeLevelWithTiltAssignments,
  ShadeLevelWithTiltWhenClosedAssignment,
  ShadeLevelWithTiltWhenClosedAssignments,

  OccupancyGroup,

  // Sonos
  FavoriteCycleAssignment,
  FavoriteCycleAssignments,
  NextTrackAssignment,
  NextTrackAssignments,
  PauseAssignment,
  PauseAssignments,
  PlayPauseToggleAssignment,
  PlayPauseToggleAssignments,
  RaiseLowerAssignment,
  RaiseLowerAssignments,
  SonosFavorite,
  SonosFavorites,
  SonosPlayAssignment,
  SonosPlayAssignments,
  SonosSpeaker,
  SonosSpeakers,
  SonosSpeakerStatus,
  SonosSpeakerStatuses,
  SonosFavoriteStatus,
  SonosHouseholds,
  Service,

  // Amazon Alexa and Google Home Integrations
  AlexaConfiguration,
  GoogleHomeConfiguration,

  AssociatedResource,

  /**
   * Command is a body key like the others. It is not CommandTypeEnum.
   */
  Command,

  // Aliases
  Aliases,
  Alias,

  // Detection Groups
  DetectionGroup,
  AssociatedResourceGroup,
}
