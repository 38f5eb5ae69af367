/*
 * Lists message body type names as plain enum constants with no fields, constructors or methods,
 * so each constant carries only its name and its ordinal. Looking one up by text through the
 * standard Enum.valueOf must match a name exactly, including case, and throws
 * IllegalArgumentException for any name not listed, because this enum has no fallback constant and
 * no safe parsing method.
 */
package com.dradalor.leaplib.leapenum;

/**
 * Messaging body types used in LEAP.
 *
 * <p>The names of the message body types are exactly as stated in LEAP.
 */
public enum LeapMessageBodyTypeEnum {
  /**
   * Ordinals follow declaration order starting at zero here, so inserting a constant above an
   * existing one shifts every later ordinal, while appending new types at the end keeps existing
   * ordinals unchanged.
   */
  MultipleServerDefinition,
  OnePingResponse,
  MultipleLookupResultDefinition,
  OneProjectDefinition,
  OneSystemStatus,
  OneDeviceStatus,
  OneDeviceDefinition,
  MultipleZoneDefinition,
  OneZoneStatus,
  OneZoneDefinition,
  OneZoneStatusDefinition,
  MultipleButtonDefinition,
  OneProgrammingModelDefinition,
  OnePresetAssignmentDefinition,
  OneButtonStatus,
  /**
   * ExceptionDetail and DeviceDeleteExceptionDetail are distinct constants, so a switch over this
   * enum has to handle each of them separately.
   */
  ExceptionDetail,
  MultipleDeviceDefinition,
  MultipleDeviceStatus,
  MultiplePresetAssignmentDefinition,
  MultipleVirtualButtonDefinition,
  OneVirtualButtonDefinition,
  OneVirtualButtonStatus,
  MultipleZoneStatus,
  MultipleShadeGroupStatus,
  OneButtonGroupDefinition,
  OneFilePackageDefinition,
  OneGenerateLogPackageSessionDefinition,
  MultipleTimeclockDefinition,
  OneTimeclockEventDefinition,
  MultipleTimeclockEventStatus,
  OneTimeclockEventStatus,
  OneSystemDefinition,
  OneServerDefinition,
  OneLIPIdListDefinition,
  MultipleButtonGroupDefinition,
  OneAffectedZoneDefinition,
  OneAffectedResourceDefinition,
  MultipleTimeclockEventDefinition,
  OneNetworkInterfaceDefinition,
  DeviceDeleteExceptionDetail,
  OnePairedDeviceExtractionSessionStatus,
  OnePairedDeviceExtractionStatus,
  OneServiceDefinition,
  MultipleServiceDefinition,

  // Actions
  MultipleActionDefinition,
  OneActionDefinition,

  // Away Mode
  MultipleAwayDefinition,
  OneAwayStatus,
  MultipleAwayStatus,

  // Direct Fan and Cabled Fan
  OneFanSpeedAssignmentDefinition,
  MultipleFanSpeedAssignmentDefinition,

  // Shade Level with Tilt
  OneShadeLevelWithTiltAssignmentDefinition,
  MultipleShadeLevelWithTiltAssignmentDefinition,
  OneShadeLevelWithTiltWhenClosedAssignmentDefinition,
  MultipleShadeLevelWithTiltWhenClosedAssignmentDefinition,

  // Unassociated Device Discovery
  OneUnassociatedDeviceDiscoverySessionDefinition,

  // Sonos Services
  MultipleSonosHouseholdDefinition,
  MultipleSonosSpeakerStatus,
  MultipleSonosSpeakerDefinition,
  OneSonosSpeakerDefinition,
  OneSonosSpeakerStatus,
  MultipleSonosFavoriteDefinition,
  OneSonosFavoriteDefinition,
  OneSonosFavoriteStatus,
  OnePresetDefinition,
  MultipleSonosPlayAssignmentDefinition,
  MultipleFavoriteCycleAssignmentDefinition,
  MultipleNextTrackAssignmentDefinition,
  MultipleRaiseLowerAssignmentDefinition,
  MultiplePauseAssignmentDefinition,
  MultiplePlayPauseToggleAssignmentDefinition,
  OneSonosPlayAssignmentDefinition,
  OneFavoriteCycleAssignmentDefinition,
  OneNextTrackAssignmentDefinition,
  OneRaiseLowerAssignmentDefinition,
  OnePauseAssignmentDefinition,
  OnePlayPauseToggleAssignmentDefinition,

  // Google Home and Amazon Alexa Integrations
  OneAlexaConfigurationDefinition,
  OneGoogleHomeConfigurationDefinition,

  /**
   * The grouping comments in this enum have no effect on behaviour, so constants placed outside a
   * labelled group, such as this one, behave the same as grouped ones.
   */
  OneAssociatedResourceDefinition,
  OneCommandProcessorDefinition,

  // LEAP Extension for Aliases
  MultipleAliasDefinition,
  OneAliasDefinition,

  // Detection Groups
  OneDetectionGroupDefinition,
  MultipleDetectionGroupDefinition,
  OneAssociatedResourceGroupDefinition,

  MultipleResourceGroupDefinition,

  // Areas
  MultipleAreaDefinition,
  OneAreaDefinition,

  MultipleAutoProgrammingEventStatus,
  MultipleOperationStatus,
  OneContactDefinition,
  OneTuningSettingsDefinition,
  OnePhaseSettingsDefinition,
  OneLinkNodeDefinition,
  OneOccupancyGroupDefinition,
  MultipleOccupancyGroupStatus,
  MultipleOccupancyGroupDefinition,
  OnePairingListDefinition,
  /**
   * The trailing comma is legal because no enum body follows the constants, so a new constant can
   * be appended on its own line after this one.
   */
  OneClientSettingDefinition,
}
