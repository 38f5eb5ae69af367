/*
 * Collects string constants for LEAP messages: a version key, node names, service type names, URL
 * path segments and device type names. As compile-time constant strings, they are copied into
 * every class that uses them, so changing a value also requires recompiling those classes. Values
 * are case-sensitive and kept exactly as written. Several node names differ from their constant
 * names, and some paths are built from shorter ones defined here.
 */
package com.dradalor.leaplib.constant;

public class LeapConstant {
    /**
     * Key for the protocol version; it has no NODE_ or URL_ prefix and sits apart from the groups
     * below.
     */
    public static final String LEAP_VERSION = "LEAPVersion";

    /**
     * Node names are capitalized words with no spaces, and singular and plural forms come in
     * pairs, such as Area and Areas or Zone and Zones.
     */
    public final static String NODE_SYSTEM = "System";
    public final static String NODE_SYSTEM_STATUS = "SystemStatus";
    public final static String NODE_AREAS = "Areas";
    public final static String NODE_AREA = "Area";
    public final static String NODE_ZONES = "Zones";
    public final static String NODE_ZONE = "Zone";
    public final static String NODE_VIRTUAL_BUTTON = "VirtualButton";
    public final static String NODE_VIRTUAL_BUTTONS = "VirtualButtons";
    public final static String NODE_ASSOCIATED_RESOURCE = "AssociatedResource";
    /**
     * The value is Contact, not ContactInfo, while the matching path is /contactinfo.
     */
    public final static String NODE_CONTACT_INFO = "Contact";
    /**
     * The value is UnassociatedDeviceDiscoverySession, longer than the constant name suggests.
     */
    public final static String NODE_DISCOVERY_SESSION = "UnassociatedDeviceDiscoverySession";
    public final static String NODE_PAIRED_DEVICE_EXTRACTION_SESSION = "PairedDeviceExtractionSession";
    public final static String NODE_DEVICE = "Device";
    public final static String NODE_DEVICE_HEARD = "DeviceHeard";
    public final static String NODE_SERVERS = "Servers";
    public final static String NODE_SERVER = "Server";
    public final static String NODE_DETECTION_GROUP = "DetectionGroup";
    public final static String NODE_ZONE_STATUSES = "ZoneStatuses";
    public final static String NODE_ZONE_STATUS = "ZoneStatus";
    public final static String NODE_DEVICE_STATUSES = "DeviceStatuses";
    public final static String NODE_DEVICE_STATUS = "DeviceStatus";
    public final static String NODE_PAIRING_LIST = "PairingList";
    /**
     * A plural status node with no singular counterpart here, unlike ZoneStatus and DeviceStatus.
     */
    public static final String NODE_OCCUPANCY_GROUP_STATUSES = "OccupancyGroupStatuses";
    /**
     * Each assignment node has a path below that is its value in lower case with a leading slash,
     * for example NextTrackAssignment and /nexttrackassignment.
     */
    public static final String NODE_NEXT_TRACK_ASSIGNMENT = "NextTrackAssignment";
    public static final String NODE_PLAY_PAUSE_TOGGLE_ASSIGNMENT = "PlayPauseToggleAssignment";
    public static final String NODE_RAISE_LOWER_ASSIGNMENT = "RaiseLowerAssignment";
    public static final String NODE_FAVORITE_CYCLE_ASSIGNMENT = "FavoriteCycleAssignment";
    public static final String NODE_FAN_SPEED_ASSIGNMENT = "FanSpeedAssignment";
    public static final String NODE_SHADE_LEVEL_WITH_TILT_WHEN_CLOSED_ASSIGNMENT = "ShadeLevelWithTiltWhenClosedAssignment";
    public static final String NODE_SHADE_LEVEL_WITH_TILT_ASSIGNMENT = "ShadeLevelWithTiltAssignment";
    public static final String NODE_SONOS_PLAY_ASSIGNMENT = "SonosPlayAssignment";
    public static final String NODE_PAUSE_ASSIGNMENT = "PauseAssignment";
    /**
     * The value is FilePackage, and the session node below is GenerateLogPackageSession.
     */
    public static final String NODE_LOG_PACKAGE = "FilePackage";
    public static final String NODE_LOG_PACKAGE_SESSION = "GenerateLogPackageSession";
    public final static String NODE_TYPE = "Type";
    public final static String NODE_COMMAND = "Command";
    public final static String NODE_ALIAS = "Alias";
    public static final String NODE_CATEGORY = "Category";
    public static final String NODE_NETWORK_INTERFACE = "NetworkInterface";
    public static final String NODE_IPV4_PROPERTIES = "IPv4Properties";
    public static final String NODE_SERVICE = "Service";

    /**
     * Service type names share the NODE_ prefix. NODE_SERVICE_TYPE_SONOS has the same value as
     * LEAP_DEVICE_TYPE_SONOS below, so the string alone does not tell a service type from a device
     * type.
     */
    public static final String NODE_SERVICE_TYPE_GOOGLE_HOME = "GoogleHome";
    public static final String NODE_SERVICE_TYPE_SONOS = "Sonos";
    public static final String NODE_SERVICE_TYPE_ALEXA = "Alexa";
    public static final String NODE_SERVICE_TYPE_KETRA = "Ketra";
    public static final String NODE_PING_RESPONSE = "PingResponse";
    public static final String NODE_LINK_NODE = "LinkNode";
    /**
     * Both values are plural, PhaseSettings and TuningSettings, though the constant names are
     * singular.
     */
    public final static String NODE_PHASE_SETTING = "PhaseSettings";
    public final static String NODE_TUNING_SETTING = "TuningSettings";
    public static final String NODE_CLIENT_SETTING = "ClientSetting";

    /**
     * Paths start with a slash and have no trailing slash. They are lower case, and multi-word
     * names are joined without separators, as in /virtualbutton.
     */
    public final static String URL_HOUSEHOLD = "/household";
    public final static String URL_AREA = "/area";
    public final static String URL_ZONE = "/zone";
    public final static String URL_STATUS = "/status";
    /**
     * Equals URL_ZONE followed by URL_STATUS; URL_SYSTEM_STATUS, URL_SPEAKER_STATUS and
     * URL_SHADEGROUP_STATUS follow the same pattern.
     */
    public final static String URL_ZONE_STATUS = "/zone/status";
    public final static String URL_DEVICE = "/device";
    public final static String URL_PRESET = "/preset";
    public final static String URL_FAVORITE = "/favorite";
    public final static String URL_ALIAS = "/alias";
    public final static String URL_VIRTUAL_BUTTON = "/virtualbutton";
    public final static String URL_ASSOCIATED_ALIAS = "/associatedalias";
    public final static String URL_SESSION = "/session";
    public final static String URL_CONTACT_INFO = "/contactinfo";
    public final static String URL_PROJECT = "/project";
    public final static String URL_CONFIG = "/config";
    public final static String URL_EVENT = "/event";
    public final static String URL_SYSTEM = "/system";
    public final static String URL_SERVER = "/server";
    public final static String URL_SERVICE = "/service";
    public final static String URL_SYSTEM_STATUS = "/system/status";
    public final static String URL_PERSON_DETECTION = "/persondetection";
    public final static String URL_COMMAND_PROCESSOR = "/commandprocessor";
    public final static String URL_OPERATION_STATUS = "/operation/status";
    public static final String URL_SHADEGROUP = "/shadegroup";
    public static final String URL_SPEAKER_STATUS = "/speaker/status";
    public static final String URL_SHADEGROUP_STATUS = "/shadegroup/status";
    public static final String URL_OCCUPANCY_GROUP = "/occupancygroup";
    public static final String URL_NEXT_TRACK_ASSIGNMENT = "/nexttrackassignment";
    public static final String URL_PLAY_PAUSE_TOGGLE_ASSIGNMENT = "/playpausetoggleassignment";
    public static final String URL_RAISE_LOWER_ASSIGNMENT = "/raiselowerassignment";
    public static final String URL_FAVORITE_CYCLE_ASSIGNMENT = "/favoritecycleassignment";
    public static final String URL_FAN_SPEED_ASSIGNMENT = "/fanspeedassignment";
    public static final String URL_SHADE_LEVEL_WITH_TILT_WHEN_CLOSED_ASSIGNMENT = "/shadelevelwithtiltwhenclosedassignment";
    public static final String URL_SHADE_LEVEL_WITH_TILT_ASSIGNMENT = "/shadelevelwithtiltassignment";
    public static final String URL_SONOS_PLAY_ASSIGNMENT = "/sonosplayassignment";
    /**
     * Service config paths are a service type value in lower case followed by URL_CONFIG; the
     * value of NODE_SERVICE_TYPE_GOOGLE_HOME, lowered, gives the /googlehome segment below.
     */
    public static final String URL_ALEXA_CONFIG = "/alexa/config";
    public static final String URL_PAUSE_ASSIGNMENT = "/pauseassignment";
    public static final String URL_GOOGLE_HOME_CONFIG = "/googlehome/config";
    public static final String URL_SPEAKER = "/speaker";
    /**
     * Built from three segments: URL_SERVER, URL_STATUS and /ping. The matching response node is
     * PingResponse.
     */
    public static final String URL_SERVER_STATUS_PING = "/server/status/ping";
    public static final String URL_DETECTION_GROUP = "/detectiongroup";
    public static final String URL_ASSIGNMENT = "/assignment";
    public final static String URL_CLIENT_SETTING = "/clientsetting";

    /**
     * Device type values are CamelCase words. These two differ only by the Pro suffix, so a prefix
     * test on SmartBridge would match both.
     */
    public static final String LEAP_DEVICE_TYPE_SMART_BRIDGE = "SmartBridge";
    public static final String LEAP_DEVICE_TYPE_SMART_BRIDGE_PRO = "SmartBridgePro";


    public static final String LEAP_DEVICE_TYPE_WIRELESS_AUX_REPEATER = "WirelessAuxRepeater";
    public static final String LEAP_DEVICE_TYPE_WALL_DIMMER = "WallDimmer";
    /**
     * The button-remote values give the button count as a digit, and the three four-button kinds
     * differ only by the suffix 2Group, Zone or Scene.
     */
    public static final String LEAP_DEVICE_TYPE_PICO_2BUTTON = "Pico2Button";
    public static final String LEAP_DEVICE_TYPE_PICO_3BUTTON = "Pico3Button";
    public static final String LEAP_DEVICE_TYPE_PICO_4BUTTON_2GROUP = "Pico4Button2Group";
    public static final String LEAP_DEVICE_TYPE_PICO_4BUTTON_ZONE = "Pico4ButtonZone";
    public static final String LEAP_DEVICE_TYPE_RPS_OCCUPANCY_SENSOR = "RPSOccupancySensor";
    public static final String LEAP_DEVICE_TYPE_PICO_4BUTTON_SCENE = "Pico4ButtonScene";
    public static final String LEAP_DEVICE_TYPE_PICO_1BUTTON = "Pico1Button";
    public static final String LEAP_DEVICE_TYPE_PICO_2BUTTON_RAISE_LOWER = "Pico2ButtonRaiseLower";
    public static final String LEAP_DEVICE_TYPE_PICO_3BUTTON_RAISE_LOWER = "Pico3ButtonRaiseLower";
    public static final String LEAP_DEVICE_TYPE_WALL_SWITCH = "WallSwitch";
    public static final String LEAP_DEVICE_TYPE_SONOS = "Sonos";
    public static final String LEAP_DEVICE_TYPE_POWPAK_SWITCH = "PowPakSwitch";
    public static final String LEAP_DEVICE_TYPE_FOUR_GROUP_REMOTE = "FourGroupRemote";
    public static final String LEAP_DEVICE_TYPE_INLINE_DIMMER = "InLineDimmer";
    public static final String LEAP_DEVICE_TYPE_INLINE_SWITCH = "InLineSwitch";
    /**
     * These values use a lower-case s after Q, so a case-sensitive comparison against an
     * upper-case QS would fail.
     */
    public static final String LEAP_DEVICE_TYPE_QSWIRELESS_SHADE = "QsWirelessShade";
    public static final String LEAP_DEVICE_TYPE_QSWIRELESS_WOODBLIND = "QsWirelessWoodBlind";

    public static final String LEAP_DEVICE_TYPE_QSWIRELESS_HORIZONTAL_SHEER_BLIND = "QsWirelessHorizontalSheerBlind";
    /**
     * Each of these two leading words has a RollerShade value and a HoneycombShade value, so the
     * style is the suffix after the leading word.
     */
    public static final String LEAP_DEVICE_TYPE_SERENA_ROLLER_SHADE = "SerenaRollerShade";
    public static final String LEAP_DEVICE_TYPE_SERENA_HONEYCOMB_SHADE = "SerenaHoneycombShade";
    public static final String LEAP_DEVICE_TYPE_TRIATHLON_ROLLER_SHADE = "TriathlonRollerShade";
    public static final String LEAP_DEVICE_TYPE_TRIATHLON_HONEYCOMB_SHADE = "TriathlonHoneycombShade";
    /**
     * The three drape values differ only in their first word: Center, Left or Right.
     */
    public static final String LEAP_DEVICE_TYPE_CENTER_DRAW_DRAPE = "CenterDrawDrape";
    public static final String LEAP_DEVICE_TYPE_LEFT_DRAW_DRAPE = "LeftDrawDrape";
    public static final String LEAP_DEVICE_TYPE_RIGHT_DRAW_DRAPE = "RightDrawDrape";
    /**
     * PowPak0-10V is the only device type value here that contains a hyphen, so it must be matched
     * exactly, hyphen included.
     */
    public static final String LEAP_DEVICE_TYPE_POWPAK_010V = "PowPak0-10V";

    public static final String LEAP_DEVICE_TYPE_RA2SELECT_MAIN_REPEATER = "RA2SelectMainRepeater";
    public static final String LEAP_DEVICE_TYPE_PLUGIN_DIMMER = "PlugInDimmer";
    /**
     * The two fan speed controller values share the FanSpeedController suffix and differ only in
     * the leading word.
     */
    public static final String LEAP_DEVICE_TYPE_CASETA_FANSPEED_CONTROLLER = "CasetaFanSpeedController";
    public static final String LEAP_DEVICE_TYPE_MAESTRO_FANSPEED_CONTROLLER = "MaestroFanSpeedController";
    public static final String LEAP_DEVICE_TYPE_PLUGIN_SWITCH = "PlugInSwitch";
    /**
     * Unknown is not equal to any other device type value here.
     */
    public static final String LEAP_DEVICE_TYPE_UNKNOWN = "Unknown";

}
