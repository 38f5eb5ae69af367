/*
 * Holds the app's shared constants: integration command and response strings, timeouts,
 * stored-setting and intent-extra keys, request codes, layout sizes and a set of enums. The
 * command prefixes end in a comma and the parameter fragments start and end with one, so an ID and
 * a value can be joined between them without extra separators. For example, "#OUTPUT," + "5" +
 * ",1," + "75" gives "#OUTPUT,5,1,75". Several enums map raw strings or integer codes back to
 * constants. DeviceTypes and LoadTypes fall back to UNKNOWN when nothing matches, while
 * AssignmentTypes and FanLevels return null, so callers must handle null.
 */
package com.dradalor.lutronconnect.common;

import android.graphics.Color;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;

/**
 * Holds only static constants and nested enums, so no member here carries instance state.
 */
public class DradalorConstant {

	// TELNET
	public static final int TELNET_DEFAULT_PORT = 23;
	public static final int HTTP_DEFAULT_PORT = 80;
	/**
	 * The bridge connection allows 20000 against 5000 for a normal connection, four times as long.
	 */
	public static final int BRIDGE_CONNECTION_TIMEOUT = 20000;
	public static final int NORMAL_CONNECTION_TIMEOUT = 5000;
	public static final int BRIDGE_IP_ADDRESS_RESPONSE_TIMEOUT = 5000;
    public static final int DEFAULT_TIMEOUT = 30000;
    /**
     * Set 5000 above DEFAULT_TIMEOUT (35000 against 30000), giving a tweak build more time than an
     * ordinary wait.
     */
    public static final int TWEAK_BUILD_TIMEOUT = 35000;
    public static final int GENERATE_LOGS_PACKAGE_BRIDGE_TIMEOUT = 90000;
    /**
     * Including proc data raises the log package wait from 90000 to 600000, about 6.7 times as
     * long.
     */
    public static final int GENERATE_LOGS_PACKAGE_BRIDGE_INCLUDE_PROC_TIMEOUT = 600000;
    public static final int LEAP_ZONE_READ_TIMEOUT = 10000;
    public static final String TELNET_COMMAND_DELIMITER = ",";
	/**
	 * The constants pair each query prefix, which starts with "?", with an execute prefix that
	 * starts with "#"; the response strings further down start with "~".
	 */
	public static final String OUTPUT_QUERY_COMMAND = "?OUTPUT,";
	public static final String OUTPUT_TELNET_COMMAND = "#OUTPUT,";
    /**
     * Carries commas on both sides so it sits between the integration ID and the values that
     * follow. The output form uses 10 and the shade group form uses 15.
     */
    public static final String OUTPUT_TELNET_COMMAND_PARAMETER_LIFT_AND_TILT = ",10,";
    public static final String SHADEGRP_TELNET_COMMAND_PARAMETER_LIFT_AND_TILT = ",15,";
	public static final String OUTPUT_TELNET_COMMAND_PARAMETER_GOTOLEVEL = ",1,";
	public static final String BRIDGE_KEY_SONOS_UNAVAILABLE = "Unavailable";
	public static final String APP_IMAGE_DIR = "/app_imageDir/";
	public static final String IMAGE_DIR = "imageDir";

	// LOGS AND FILES
	public static final String LOG_FILE_DIRECTORY = "lutronlogs";
	public static final String SUPPORT_FILE_DIRECTORY = "supportfile";
    public static final String SYSTEM_DATA_DIRECTORY = "systemdata";
	public static final String IDENTITY_FILE_NAME = "supportFile";
	public static final String META_DATA_FILE_NAME = "SecurityMetaData";
	public static final String GULLIVER_PROC = "Gulliver";
	public static final String INTENT_EXTRA_MOVE_TO_NEXT_SCREEN = "move_to_screen";
	public static final String INTENT_EXTRA_TIP_UID = "tip_uid";
    public static final String INTENT_EXTRA_SELECT_TAB = "select_tab";
    public static final String INTENT_EXTRA_IS_REFRESHING = "intent_extra_is_refreshing";


    // DEVICE COMMAND
	public static final String DEVICE_QUERY_COMMAND = "?DEVICE,";
	/**
	 * Unlike the other query prefixes, this has no trailing comma, so it is a complete command
	 * rather than a prefix to extend.
	 */
	public static final String EXTRACT_XML_COMMAND = "?SYSTEM,12";
    public static final String DEVICE_TELNET_COMMAND = "#DEVICE,";
    /**
     * Has a leading comma but no trailing one, so it must come after the earlier fields, and
     * anything appended after it needs its own separator.
     */
    public static final String DEVICE_LED_UPDATE_COMMAND_PARAMETER = ",9";
    public static final String OTHER_ERROR = "~ERROR";

    //GREENMODE COMMAND
    public static final String GREENMODE_QUERY_COMMAND = "?MODE,";
    public static final String GREENMODE_EXECUTE_COMMAND = "#MODE,";

    // DEFUALT VALUES
    public static final int DEFUALT_COMMAND_TIMEOUT = 5000;
    public static final int PING_COMMAND_TIMEOUT = 3000;

    /**
     * Result codes for a level-editing attempt. The timeout code is -1, below all the others, so
     * it cannot be confused with any of them.
     */
    public static final int LEVEL_EDITING_TWEAK_OK = 0;
    public static final int LEVEL_EDITING_TWEAK_COMMUNICATION_ERROR = 1;
    /**
     * The value 4 matches the final field of the two locked-out response strings below.
     */
    public static final int LEVEL_EDITING_MULTIPLE_TWEAKERS_ERROR = 4;
    public static final int LEVEL_EDITING_TWEAK_MALFORMED = 5;
    public static final int LEVEL_EDITING_TWEAK_TIMEOUT = -1;

    public static final String LEVEL_EDITING_PRESS_ACTION_INDEX = "0";
    public static final String LEVEL_EDITING_TELNET_COMMAND = "#TWEAK,";
    public static final String LEVEL_EDITING_OK_RESPONSE = "~TWEAK,OK";
    /**
     * "~TWEAK,ERROR" is a prefix of "~TWEAK,ERROR,4", and "~EDIT,ERROR" is a prefix of
     * "~EDIT,ERROR,4". If responses are matched by prefix, test the locked-out forms first, or
     * they are read as the general error.
     */
    public static final String LEVEL_EDITING_ERROR = "~TWEAK,ERROR";
    public static final String LEVEL_EDITING_ERROR_WITH_EDIT = "~EDIT,ERROR";
    public static final String LEVEL_EDITING_WITH_EDIT_OK_RESPONSE = "~EDIT,OK";
    public static final String LEVEL_EDITING_TWEAKER_LOCKED_OUT = "~TWEAK,ERROR,4";
    public static final String LEVEL_EDITING_TWEAKER_WITH_EDIT_LOCKED_OUT = "~EDIT,ERROR,4";

    // PICO TYPES
    public static final int EMPTY_PICO = 0;
    public static final int LIGHT_PICO = 1;
    public static final int SHADE_PICO = 2;
    /**
     * 3 is the bitwise OR of LIGHT_PICO (1) and SHADE_PICO (2).
     */
    public static final int BOTH_PICO = 3;

	// TEXT
	public static final String NEW_LINE = "\n";
	/**
	 * Prompt text that ends an integration session's output before the next command.
	 */
	public static final String GENERIC_PROMPT = "NET>";
	public static final String MAIN_REPEATER = "RadioRA2";
	public static final String RA2_DEMO_FAVORITES_SET = "ra2_demo_favorites_set";
	public static final String HW_DEMO_FAVORITES_SET = "hw_demo_favorites_set";
	public static final String BAD_LOGIN_ERROR = "bad login";
	public static final String LICENSE_INTENT = "licenses";
	public static final String SUPER_SECRET_LOGIN = "SECRET_LOGIN_PLACEHOLDER";

	public static final int LOGIN_TIMEOUT = 12000;

	public static final String MINUS_SYMBOL = "-";
	public static final String PLUS_SYMBOL = "+";
    public static final String ASTERISK_SYMBOL = "*";
    public static final String COMMA_SEPARATOR = ",";
    public static final String HASH_SYMBOL = "#";
    public static final String COLON = ":";
    public static final String COMMA_SPACE_SEPARATOR = ", ";
    public static final String EMPTY_SPACE = " ";
    public static final String PERCENT_SYMBOL = "%";
    public static final String FORWARD_SLASH="/";
    /**
     * Format string for a single argument: String.format(BOLD_STRING, "Den") gives "<b>Den</b>".
     */
    public static final String BOLD_STRING = "<b>%s</b>";
    /**
     * Uses positional arguments, URL first and text second: String.format(LINK_FORMAT_STRING, "u",
     * "t") gives "<a href='u'>t</a>".
     */
    public static final String LINK_FORMAT_STRING = "<a href='%1$s'>%2$s</a>";
    /**
     * Each key is an exact lookup string. If these are used to store values, renaming one leaves
     * data saved under the old string unreachable.
     */
    public static final String KEY_DEFAULT_SYSTEM = "com.dradalor.lutronhome.systemmanager.defaultsystem";
    public static final String KEY_SYSTEM_INFO = "com.dradalor.lutronhome.systemmanager.systeminfo";
    public static final String KEY_ENABLE_LEVEL_EDITING = "com.dradalor.lutronhome.enable_homeowner_editing";
    public static final String KEY_LIVE_EDITING_ENABLED = "com.dradalor.lutronhome.live_editing_enabled";
    public static final String KEY_EDIT_MODE_WARNING_SEEN = "com.dradalor.lutronhome.edit_mode_warning_shown";
    public static final String KEY_CURRENT_FRAGMENT_FLAVOR = "current_fragment_flavor";
    public static final String CURRENT_GREEN_MODE_STEP="Green_mode_step";


    /**
     * "~SYSTEM," is a prefix of each of the four specific responses below, so a prefix match on it
     * also accepts all of them. Check the specific forms first to tell time, date, sunset and
     * sunrise apart.
     */
    public static final String SYSTEM_COMMAND_RESPONSE= "~SYSTEM,";
    public static final String SYSTEM_CURRENT_TIME_RESPONSE_COMMAND = "~SYSTEM,1,";
    public static final String SYSTEM_CURRENT_DATE_RESPONSE_COMMAND = "~SYSTEM,2,";
    public static final String SYSTEM_SUNSET_RESPONSE_COMMAND = "~SYSTEM,6,";
    public static final String SYSTEM_SUNRISE_RESPONSE_COMMAND = "~SYSTEM,7,";

	public static final String POOR_XML_FILE_DESCRIPTOR = "bad";

    //SETTINGS
	public static final String EMPTY_STRING = "";
	public static final String KEY_CLOUD_THERMOSTAT_ACCESS_TOKEN = "com.dradalor.lutronhome.cloudthermostat.accesstoken";
    public static final String KEY_SEND_USAGE_DATA = "com.dradalor.lutronhome.send_usage_data";
    public static final String KEY_SORT_EVENT_BY_TIME = "com.dradalor.lutronhome.sort_event_by_time";
    public static final String KEY_SORT_ALPHABETICALLY = "com.dradalor.lutronhome.sort_alphabetically";
    public static final String KEY_DISABLE_AUTO_ROTATE = "com.dradalor.lutronhome.auto_rotate_choice";
	public static final String HWQS_SYSTEM_NAME = "HWQS Demo";
    public static final String RA2_SYSTEM_NAME = "RadioRa 2 Demo";
	public static final String PREFS_NAME = "com.dradalor.lutronhome.prefs";
    public static final String KEY_SECURE_PREFS = "com.dradalor.lutronconnect.securepreferences";
    public static final String NEW_LINE_HTML = "<br />";
    public static final String COMMA_SPACE = ", ";
    public static final String ALEXA_HELP_URL = "http://www.vendor.example/AmazonAlexaConnectAppNote";
    public static final String GOOGLE_HOME_HELP_URL = "http://www.vendor.example/GoogleAssistantConnectAppNote";
    public static final String CASETA_PACKAGE_NAME = "com.dradalor.mmw";

    // UNITS
    public static final String UBOUND_NAME = "UBOUND";
    public static final String UNAFFECTED_NAME = "UNAFFECTED";
    public static final String UNIT_KELVIN = " K";
    /**
     * Temperature unit codes: 1 means Fahrenheit and 2 means Celsius.
     */
    public static final int UNITS_FAHRENHEIT = 1;
    public static final int UNITS_CELSIUS = 2;

    // SHARED PREFERENCES
    public static final String SHARED_PREF_KEY_PREFIX_BRIDGE_PUB_CERT = "bridge_pub_cert";
    public static final String SHARED_PREF_KEY_PREFIX_APP_SYSTEM_KEY = "app_system_key";
    public static final String SHARED_PREF_KEY_PREFIX_APP_LOCAL_CERT = "app_local_cert";
    public static final String SHARED_PREF_KEY_COPED_FILES_APP_REV = "copied_files_app_rev";
    public static final String SHARED_PREF_KEY_SSH_PRIVATE = "ssh_private_key_path";
    public static final String SHARED_PREF_KEY_SFTP_PUBLIC = "sftp_public_key_path";
    public static final String SHARED_PREF_KEY_SFTP_PRIVATE = "sftp_private_key_path";
    /**
     * Pairs with SHARED_PREF_KEY_COPED_FILES_APP_REV. A stored revision can be compared with this
     * value to decide whether the copied files are current.
     */
    public static final int CURRENT_COPIED_FILES_REV = 1;

    // URLS
    public static final String URL_BLANK_PAGE = "about:blank";
    public static final String FAILED_URL = "chromewebdata";

    // SECURITY
    public static final String SECURITY_ACTIVE_STRING = "active";
    public static final String SECURITY_TERMINATED_STRING = "terminated";
    public static final String RSA_PUBLIC_KEY = "rsapublic.pem";
    public static final String SSH_PRIVATE_KEY = "ssh_demo_key";
    public static final String SFTP_PUBLIC_KEY = "id_rsa.pub";
    public static final String SFTP_PRIVATE_KEY = "id_rsa";
    public static final String SFTP_CONFIG_KEY = "StrictHostKeyChecking";
    public static final String SFTP_CONFIG_VALUE = "no";

    // GEOFENCE
    public static final int SET_CLOUD_HVAC_TO_ALL_AREAS_ID = 0x7FFFFFFF;
    public static final String GEOFENCE_TYPE = "geofence_type";

    // DEEP LINKING
    public static final String DEEP_LINK_OTP_QUERY_PARAM = "otp";
    public static final String EXTRA_REMOTE_ACCESS_OTP = "remote_access_otp";

    // INTENT EXTRA
    public static final String EXTRA_BRIDGE_INFO_LIST = "bridge_list";
    public static final String EXTRA_SELECTED_BRIDGE_INFO = "selected_bridge";
    public static final String EXTRA_SELECTED_GEOCODE = "selected_geocode";
    public static final String EXTRA_SELECTED_SYSTEM_GEOFENCE = "selected_system_geofence";
    public static final String EXTRA_CHOOSE_ANOTHER_HOME = "extra_choose_another_home_home";
    public static final String EXTRA_ADD_HOME = "extra_add_home";
    public static final String EXTRA_DISCONNECT_REASON = "disconnect_reason";
	public static final String EXTRA_SELECTED_AREA_FAVORITE_COUNT = "favorite_count_area";
	public static final String EXTRA_SELECTED_AREA_UUID = "selected_area_uuid";
	public static final String EXTRA_FAVORITE_UPDATED_COUNT = "favorite_updated_count";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_FAVORITES_ALREADY_SELECTED = "favorites_already_selected";
	public static final String EXTRA_SELECTED_ITEM_TYPE = "selected_item_type";
	public static final String EXTRA_FAVORITE_ITEM_TYPE_SELECTED = "favorite_item_type";
	public static final String EXTRA_TABLET_SETTINGS_RETURN_TO_THEMES = "EXTRA_TABLET_SETTINGS_RETURN_TO_THEMES";
	public static final String EXTRA_ACTIVITY_RELOADED_DUE_TO_THEME_CHANGE = "EXTRA_ACTIIVTY_RELOADED_DUE_TO_THEME_CHANGE";
	public static final String EXTRA_FORCED_RE_LOG_IN = "extra_forced_re_log_in";
	public static final String EXTRA_FAVORITE_UPDATED_FOR_SYSTEM_ID = "favorite_system_id";
    public static final String EXTRA_FAVORITE_DISPLAY_TYPE = "favorite_display_type";
    public static final String EXTRA_TEXT_TO_DISPLAY = "extra_text_to_display";
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
    public static final String EXTRA_DIM_BEHIND = "dim_behind";

    public static final String EXTRA_SUPPORT_EMAIL_TYPE = "SupportEmailMode";
    public static final String EXTRA_SUPPORT_EMAIL_RECIPIENTS = "SupportEmailRecipients";

    // CUSTOM DATA
    public static final String HOME_STATUS_TYPE = "home_status_type";
    public static final String CAME_FROM_GEOFENCE_NOTIFICATION = "came_from_geofence_notification";

    public static final String RESULT_KEY_CONNECTIVITY_ERROR = "key_connectivity_error";

    public static final String SYSTEM_FAVORITE_FRAGMENT_TAG = "system_favorite_tag";

    //Spectrum Colors
    public static final int ORANGE_GLOW_COLOR = Color.rgb(255,100,0) ;
    /**
     * Packs to 0xFF29ABE2 with full alpha.
     */
    public static final int BLUE_SELECTED_COLOR = Color.rgb(41, 171, 226);

    // WIFIMANAGER
    public static final String WIFIMANAGER_MULTICAST_LOCK = "com.dradalor.lutronconnect.mylock";

	public static final int NO_VALID_SYSTEM_LOADED = -1;
	public static final int NUMBER_OF_ROWS_IN_PORTRAIT_MODE = 5;

    // BREADCRUMBS
    public static final int MAX_BREADCRUMB_SIZE = 139;

    //INTEGRATION COMMAND
    public static final int INTEGRATION_ID_UPDATE_ALL = -1;
    public static final String INTEGRATION_DISABLED = "0";

    /**
     * "Press" is a prefix of "Press On", so a startsWith test against the shorter value also
     * accepts the longer one.
     */
    public static final String VALID_PRESET_FOR_TWEAKING = "Press On";
    public static final String VALID_PRESET_RADIORA_FOR_TWEAKING = "Press";

    // SCENE
    public final static String SCENE_POSITION = "scene_position";

    //GOOGLE PLAY
	public static final String PLAY_STORE_APP__URI = "market://details?id=";
	/**
	 * Both store URIs end in "id=", so a package name such as CASETA_PACKAGE_NAME is appended
	 * directly.
	 */
	public static final String PLAY_STORE_WEB__URI = "http://play.google.com/store/apps/details?id=";

    //ASSETS
    public static final String ASSET_EULA = "EULA";
    public static final String OPEN_SOURCE = "OpenSource";

    //Association Failed
    public static final String ASSOCIATION_FAILED = "association_failed";
    public static final String OTHER_BRIDGE_DISCOVERED = "Other Bridge Discovered";
    public static final String IS_DEMO_MODE = "is_demo_mode_activated";

    public static final String KETRA_SERVICE_STATUS_REFRESHED = "ketra_service_refreshed";
    public static final String KETRA_HOME_HELP_URL = "https://www.lightinghome.example/home";

    //Handler message types
    public static final int DEVICE_COMMAND = 1;
    public static final int ZONE_COMMAND = 2;

    //EXTENSIONS
    public static final String EXTENSION_JSON = ".json";

    //Alert List
    public static final String ALERT_DETAIL_SYSTEM_KEY = "alert_detail_system_key";
    public static final String ALERT_DEVICE_CATEGORY_KEY = "battery_device_status_key";
    public static final int ALERT_FOR_MULTIPLE_USAGE = 2;

    //VOICE INTEGRATION
    public static final String ALEXA_RESTRICTED_KEYWORDS_EXPRESSION = "\\b(?:on|off)\\b";

    // Area HIERARCHY
    public static final String AREA_HIRERACHY_DELIMITER = " > ";

    public static final String ANIMATED_IMAGE_EXT = ".gif";

    public static final String AREA_NAME = "area_name";

    //Calendar Days
    public static final String SUNDAY = "Sunday";
    public static final String MONDAY = "Monday";
    public static final String TUESDAY = "Tuesday";
    public static final String WEDNESDAY = "Wednesday";
    public static final String THURSDAY = "Thursday";
    public static final String FRIDAY = "Friday";
    public static final String SATURDAY = "Saturday";
    public static final String HVAC_SCHEDULE_WEEKDAY = "Weekdays";
    public static final String HVAC_SCHEDULE_WEEKEND = "Weekends";

    // Timeclock Mode Types
    public static final String TIMECLOCK_MODE_NORMAL = "Normal";
    public static final String TIMECLOCK_MODE_AWAY = "Away";
    public static final String TIMECLOCK_MODE_SUSPEND = "Suspend";
    public static final String TIMECLOCK_MODE_ALTERNATE = "Alternate";

    public static final String GET_SET_ACTION_NO = "1";

    // Request codes

    public static final int REQUEST_CODE_FAVORITE_COUNT_UPDATED =2468;
	public static final int REQUEST_CODE_BRIDGE_UPDATE_REQUIRED = 3579;
    public static final int REQUEST_CODE_SETTING_MENU =1111;
    public static final int REQUEST_CODE_FOR_RELOGIN =8888;
    public static final int REQUEST_CODE_VOICE_INTEGRATION_ALIAS_SELECTION = 1009;
    public static final int REQUEST_CODE_GEOFENCE_SCENE_SELECTION =6;

    /**
     * FIXED equals the name of OffsetType.Fixed, so OffsetType.valueOf(FIXED) resolves to it.
     */
    public static final String FIXED = "Fixed";
    public static final String VARIABLE = "Variable";

    public static final String BUTTON_TYPE_MASTER_RAISE_LOWER = "MasterRaiseLower";
    public static final String BUTTON_TYPE_SINGLE_SCENE_RAISE_LOWER = "SingleSceneRaiseLower";
    public static final String BUTTON_TYPE_ADVANCED_TOGGLE = "AdvancedToggle";
    public static final String BUTTON_TYPE_DUAL_ACTION = "DualAction";
    public static final String BUTTON_TYPE_SINGLE_ACTION = "SingleAction";
    public static final String BUTTON_TYPE_TOGGLE = "Toggle";
    public static final String BUTTON_TYPE_ADVANCED_CONDITIONAL = "AdvancedConditional";
    public static final String BUTTON_TYPE_SIMPLE_CONDITIONAL = "SimpleConditional";

    public static final int SWIPE_MIN_DISTANCE = 40;
    public static final int SWIPE_MAX_OFF_PATH = 300;
    public static final int SWIPE_THRESHOLD_VELOCITY = 100;

    public static final int SINGLE_COLUMN_POPOVER_HEIGHT_SUPER_TALL = 543;
    public static final int SINGLE_COLUMN_POPOVER_SUPER_EXTRA_WIDE = 220;
    public static final int TABLET_PORTRAIT_MULTI_COLUMN_POPOVER_HEIGHT_PERCENT = 70;
    public static final int TABLET_PORTRAIT_MULTI_COLUMN_POPOVER_WIDTH_PERCENT = 52;
    public static final int TABLET_LANDSCAPE_MULTI_COLUMN_POPOVER_HEIGHT_PERCENT = 95;
    public static final int TABLET_LANDSCAPE_MULTI_COLUMN_POPOVER_WIDTH_PERCENT = 40;

    public static final int FAVORITE_SCENE_ACTIVITY_RESULT_REQUEST_CODE = 1;
    public static final int FAVORITE_DEVICE_ACTIVITY_RESULT_REQUEST_CODE = 2;
    /**
     * 255.0 is exactly representable as a double, so an equality test against a parsed 255
     * reliably detects the unknown value.
     */
    public static final double TEMPERATURE_UNKNOWN = 255.0;

    /**
     * Two-letter ISO 3166-1 alpha-2 country codes.
     */
    public static final String ISO_CODE_LIBERIA = "LR";
    public static final String ISO_CODE_BURMA = "MM";
    public static final String ISO_CODE_USA = "US";
    public static final String ISO_CODE_CANADA = "CA";
    public static final String ISO_CODE_MEXICO = "MX";

    // ENUMS

    public enum BuildResult
    {
        RESULT_BUILD_OK,
        RESULT_BUILD_FAILED,
        RESULT_OLD_TIMESTAMP,
        RESULT_DEMO_MODE
    }

    public enum VariableEvent
    {
        Sunrise,
        Sunset
    }

    public enum OffsetType
    {
        Fixed,
        Before,
        At,
        After
    }

    /**
     * ordinal() runs from 0 for Sunday to 6 for Saturday, one less than the day constants in
     * java.util.Calendar, where Sunday is 1.
     */
    public enum DAYS_OF_THE_WEEK {
        Sunday,
        Monday,
        Tuesday,
        Wednesday,
        Thursday,
        Friday,
        Saturday
    }

    /**
     * valueOf on this enum is case-sensitive and throws IllegalArgumentException for any other
     * name. A membership check with valueOf must catch that exception, and "Admin" does not match
     * admin.
     */
    public enum  RA2RestrictedUsernames
    {
        admin,
        snow,
        tess
    }

    public enum  HWQSRestrictedUsernames
    {
        eng,
        admin
    }

    /**
     * getDeviceType resolves names by exact, case-sensitive constant name. Renaming a constant
     * stops the matching report string from resolving, and it then reads as UNKNOWN. Reordering
     * constants shifts their ordinals.
     */
    public enum DeviceTypes
    {
        UNKNOWN,
        HYBRID_SEETOUCH_KEYPAD,
        GRAFIK_EYE_QS,
        SEETOUCH_KEYPAD,
        SEETOUCH_TABLETOP_KEYPAD,
        PICO_KEYPAD,
        INTERNATIONAL_SEETOUCH_KEYPAD,
        HOMEOWNER_KEYPAD,
        PALLADIOM_KEYPAD,
        GRAFIK_T_HYBRID_KEYPAD,

        HWI_SLIM,
        HWI_SEETOUCH_KEYPAD,
        HWI_SEETOUCH_KEYPAD_IR,
        HWI_SEETOUCH_KEYPAD_INT,
        HWI_SEETOUCH_BANGOLUFSEN,
        HWI_ARCHITRAVE,
        DYNAMIC_KEYPAD,

        VIERTI_KEYPAD,
        KEYSWITCH_KEYPAD,
        B_AND_O_INTERNATIONAL_SEETOUCH_KEYPAD,
        STANZA_DIMMER,
        USB_KEYPAD,
        MOTION_SENSOR,
        TEMPERATURE_SENSOR,

        MAESTRO_DIMMER,
        VIERTI_DIMMER,
        RANIA_DIMMER,
        PID_DIMMER,
        DUAL_VOLTAGE_DIMMER,

        ADAPTIVE_DIMMER,

        H48_DIMMER,
        MAESTRO_TABLETOP,
        MAESTRO_SWITCH,
        PID_SWITCH,
        H48_SWITCH,
        SYSTEM_SHADE,
        SYSTEM_VENETIAN_SHADE,
        FAN_SPEED,
        H48_FAN_SPEED,
        MAIN_REPEATER,
        AUXILIARY_REPEATER,
        NETWORK_INTERFACE,
        QS_IO_INTERFACE,

        STANZA_IO_INTERFACE,
        DMX_INTERFACE,
        QSM_INTERFACE,
        IR_INTERFACE,
        ESN_ETHERNET_INTERFACE,
        KNX_INTERFACE,
        MOTOR_MODULE_INTERFACE,
        ENERGI_SAVR_NODE,

        HVAC_CONTROLLER,
        TEMPPRO,
        SEETEMP_KEYPAD,
        VISOR_CONTROL_RECEIVER,
        WCI,
		/**
		 * Pico remote with configurations for grouped area
		 */
		GROUP_REMOTE;


        // Whether a device of this type is displayed in the UI as a keypad.
        public boolean isDisplayableKeypad()
        {
            // Combines the two lists. PICO_KEYPAD is true through the normal list, HWI_SLIM
            // through the legacy list, and DYNAMIC_KEYPAD is in neither, so it is false.
            return isNormalDisplayKeypad() || isLegacyDisplayKeypad();
        }

        /**
         * True for the nine types listed. Every other type returns false, including GROUP_REMOTE
         * and UNKNOWN.
         */
        private boolean isNormalDisplayKeypad()
        {
            switch (this)
            {
                case HYBRID_SEETOUCH_KEYPAD:
                case GRAFIK_EYE_QS:
                case SEETOUCH_KEYPAD:
                case SEETOUCH_TABLETOP_KEYPAD:
                case PICO_KEYPAD:
                case INTERNATIONAL_SEETOUCH_KEYPAD:
                case HOMEOWNER_KEYPAD:
                case PALLADIOM_KEYPAD:
                case GRAFIK_T_HYBRID_KEYPAD:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * True only for the six listed types. B_AND_O_INTERNATIONAL_SEETOUCH_KEYPAD is not among
         * them, so it returns false here.
         */
        private boolean isLegacyDisplayKeypad()
        {
            switch (this)
            {
                case HWI_SLIM:
                case HWI_SEETOUCH_KEYPAD:
                case HWI_SEETOUCH_KEYPAD_IR:
                case HWI_SEETOUCH_KEYPAD_INT:
                case HWI_SEETOUCH_BANGOLUFSEN:
                case HWI_ARCHITRAVE:
                    return true;
                default:
                    return false;
            }
        }

		/**
		 * Resolves a device type by name, falling back to UNKNOWN for
		 * null or unrecognized names.
		 *
		 * @param deviceTypeString String from integration report
		 * @return DeviceType
		 */
		public static DeviceTypes getDeviceType( String deviceTypeString ) {
			// Starting at UNKNOWN covers the null case, which skips the lookup entirely.
			DeviceTypes deviceType = UNKNOWN;

			// Enum.valueOf throws NullPointerException for a null name, which the catch below
			// would not handle, so null is screened out first.
			if ( deviceTypeString != null ) {
				try {
					// The match is case-sensitive: "PICO_KEYPAD" resolves, but "pico_keypad"
					// throws and becomes UNKNOWN.
					deviceType = valueOf( deviceTypeString );
				} catch ( IllegalArgumentException e ) {
					deviceType = UNKNOWN;
				}
			}

			return deviceType;
		}
    }

    public enum LoadTypes
    {
        INC,
        FLUORESCENT_DB,
        NEON_CC,
        NON_DIM,
        ELV,
        MLV,
        TU_WIRE,
        ZERO_TO_TEN,
        TEN_TO_ZERO_VOLT,
        PWM_LOAD_TYPE,
        TRIDONIC1,
        TRIDONIC2,
        AUTO_DETECT,
        NON_DIM_INC,
        NON_DIM_FLUORESCENT,

        NON_DIM_NEON_CC,
        NON_DIM_ELV,
        NON_DIM_MLV,
        ECO_SYSTEM_FLUORESCENT,
        TRIDONIC_FL_LOG_SCALE,
        DALI_FL_LOG_SCALE,
        NON_DIM_40_60,
        NON_DIM_LOFO,

        ECO_10_BALLAST,
        ECO_SYSTEM_NON_DIM_FLUORESCENT,
        CCO_MAINTAINED_LIGHTING,
        ECO_SYSTEM_BALLAST_MODULE,

        SCREEN,
        SYSTEM_SHADE,
        VENETIAN_BLIND,

        PWM,
        DALI,
        ZERO_TO_TEN_VOLT_FLUOR,
        DMX_SINGLE_CHANNEL,
        PHILIPS_CFL,
        NON_DIM_HID,
        NON_DIM_METAL_HALIDE,
        SIVOIA_QED_LOAD_TYPE,

        HVAC,
        MOTOR,
        CEILING_FAN_TYPE,
        SWITCHED_MOTOR,
        RELAY,

        UNKNOWN,
        SHEER_BLIND,
        CCO_MAINTAINED,
        EXHAUST_FAN_TYPE,
        FAN_SWITCHED,

        RECEPTACLE,
        RELAY_LIGHTING,
        SIVOIA_QED,

        CONSTANT_VOLTAGE_LED,
		SpectrumTune;

        /**
         * Unlike DeviceTypes.getDeviceType, there is no null check. A null argument makes valueOf
         * throw NullPointerException, which the catch does not handle, so callers must pass a
         * non-null string.
         */
        public static LoadTypes safeValueOf( String loadTypeString ) {
            LoadTypes loadType;

            try {
                // Exact-case matching applies: "SpectrumTune" resolves, while "SPECTRUMTUNE" falls
                // to UNKNOWN.
                loadType = valueOf( loadTypeString );
            } catch ( IllegalArgumentException e ) {
                loadType = UNKNOWN;
            }

            return loadType;
        }
    }

    public enum UiTypes
    {
        UNKNOWN,
        SWITCHED,
        DIMMED,
        SHADE,
        VENETIAN,
        MOTOR,
        FAN,
        HORIZONTAL_SHEER,
        MISC_SWITCHED,
        SWITCHED_FAN,
		SPECTRUM

    }

    public enum ZoneCategory
    {
        LIGHTS,
        SHADES,
        FANS,
        MISC,
        OTHERS,
        MOTOR,
    }

    /**
     * Each constant carries a fixed integer code, and the codes are neither contiguous nor in
     * ordinal order. Use getValue() rather than ordinal() when a code is needed.
     */
    public enum AssignmentTypes
    {
        UNAFFECTED(0x1),
        GOTO_LEVEL(0x2),
        GOTO_SCENE(0x5),
        OPEN(0x9),
        CLOSE(0xa),
        STOP(0xb),
        SET_TIMECLOCK_STATE(0xF),
        SEQUENCE_START_FWD(0x17),
        SEQUENCE_GOTO(0x19),
        UPDATE_HVAC_DATA(0x2c),
        GOTO_LIFT_AND_TILT(0x2e),
		GOTO_SPECTRUM_SCENE( 0x47 );

        private final int mValue;

        AssignmentTypes( int value ) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            // Returns the code in decimal, not the name. GOTO_LIFT_AND_TILT (0x2e) prints "46" and
            // GOTO_SPECTRUM_SCENE (0x47) prints "71", so string concatenation yields the number.
            return mValue + "";
        }

		/**
		 * Scans all constants in order. The codes are unique, so at most one matches. An unknown
		 * code such as 3 returns null, which callers must check before use.
		 */
		public static AssignmentTypes fromValue( int value ) {
			for ( AssignmentTypes t : AssignmentTypes.values() ) {
				if( t.getValue() == value ) {
					return t;
				}
			}
			return null;
		}
    }

    /**
     * Levels rise in steps of 25 from 0 to 100. Each constant also holds a string resource ID for
     * its label.
     */
    public enum FanLevels {
        OFF(R.string.off, 0),
        LOW(R.string.low,25),
        MEDIUM(R.string.medium,50),
        MEDIUM_HIGH(R.string.medium_high,75),
        HIGH(R.string.high,100);

        private final int mStringRes;
        private final int mLevel;

        FanLevels(int stringRes, int level){
            mStringRes = stringRes;
            mLevel = level;
        }

        public String toString(){
            // Resolves the label through the application context on each call, so it depends on
            // that context being available. The returned text follows the current locale.
            return ConnectApplication.getContext().getString(mStringRes);
        }

        public int getLevel() { return mLevel;}

        public static FanLevels fromLevel(int level) {
            // matches the first fan level within 5 of the given level
            for (FanLevels t : FanLevels.values()) {
                // The tolerance is inclusive and the levels are 25 apart, so the windows never
                // overlap and at most one level matches. For example, 53 gives MEDIUM (difference
                // 3) and 30 gives LOW (difference exactly 5). 37 is 12 from LOW and 13 from
                // MEDIUM, so it matches nothing and the method returns null.
                if (Math.abs(t.getLevel() - level) <= 5) {
                    return t;
                }
            }
            return null;
        }
    }

    public enum ControlTypeModes
    {
        DualSetPoint,
        Drift,
        Unknown
    }

}
