/*
 * Gathers the string names used on the wire with the thermostat backend. These cover OAuth request
 * and response fields, selection and include flags for queries, JSON field names in the runtime,
 * settings, event and thermostat-list sections, HTTP header names and values, hold and function
 * names, and error codes. Each value is sent or compared as-is, so its spelling and case must
 * match the backend exactly.
 */
package com.dradalor.thermostat.ecobee;

/**
 * Keys and constants for use with the Ecobee Service
 */
public class Keys {

    /**
     * Keys
     */
    public static final String CLIENT_ID = "client_id";
    /**
     * Parameter names of the authorization request and of the token response.
     */
    public static final String RESPONSE_TYPE = "response_type";
    public static final String CODE = "code";
    public static final String SCOPE = "scope";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String TOKEN_TYPE = "token_type";
    public static final String EXPIRES_IN = "expires_in";
    public static final String REFRESH_TOKEN = "refresh_token";
    /**
     * Fields of the selection object, which picks the thermostats a query returns and the sections
     * it includes.
     */
    public static final String SELECTION = "selection";
    public static final String SELECTION_TYPE = "selectionType";
    public static final String SELECTION_MATCH = "selectionMatch";
    public static final String INCLUDE_RUNTIME = "includeRuntime";
    public static final String INCLUDE_EVENTS = "includeEvents";
    public static final String INCLUDE_SETTINGS = "includeSettings";
    public static final String INCLUDE_EQUIPMENT = "includeEquipmentStatus";
    public static final String INCLUDE_OEM_CONFIG = "includeOemCfg";
    public static final String FORMAT = "format";

    //thermostat
    public static final String TEMPERATURE = "actualTemperature";

    //runtime
    public static final String HVAC_MODE = "hvacMode";
    /**
     * Fields of a thermostat's runtime section, including the desired heat and cool setpoints, the
     * fan mode and the connection flag.
     */
    public static final String RUNTIME = "runtime";
    public static final String COOL_SETPOINT = "desiredCool";
    public static final String HEAT_SETPOINT = "desiredHeat";
    public static final String FAN_MODE = "desiredFanMode";
    public static final String CONNECTED = "connected";

    //settings
    public static final String USE_SCHEDULE = "useSchedule";
    /**
     * Fields of the settings section, covering setpoint limits, hold temperatures, the Celsius
     * flag, the minimum heat/cool gap and stage counts.
     */
    public static final String AUTO_MODE_ENABLED = "autoHeatCoolFeatureEnabled";
    public static final String MAX_COOL_SETPOINT = "coolRangeHigh";
    public static final String MIN_COOL_SETPOINT = "coolRangeLow";
    public static final String MAX_HEAT_SETPOINT = "heatRangeHigh";
    public static final String MIN_HEAT_SETPOINT = "heatRangeLow";
    public static final String COOL_HOLD_TEMP = "coolHoldTemp";
    public static final String HEAT_HOLD_TEMP = "heatHoldTemp";
    public static final String USE_CELSIUS = "useCelsius";
    public static final String HEAT_COOL_DELTA = "heatCoolMinDelta";
    public static final String ECOBEE_PIN = "ecobeePin";
    public static final String HEAT_STAGES = "heatStages";
    public static final String COOL_STAGES = "coolStages";

    public static final String FAN = "fan";
    public static final String EVENTS = "events";


    //thermostat list
    public static final String IDENTIFIER = "identifier";
    public static final String STATUS = "status";
    public static final String NAME = "name";
    public static final String THERMOSTAT_LIST = "thermostatList";

    //events
    public static final String NEXT_TRANSITION = "nextTransition";
    public static final String TYPE = "type";
    public static final String RUNNING = "running";
    public static final String END_DATE = "endDate";

    //refresh token
    public static final String GRANT_TYPE = "grant_type";

    //other
    public static final String AUTHORIZATION = "Authorization";
    /**
     * Header name and value for JSON request bodies, unlike the form content type that AuthUtils
     * sends.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_VALUE = "application/json;charset=UTF-8";
    public static final String PARAMS = "params";
    public static final String INDEFINITE = "indefinite";

    /**
     * Hold
     */
    public static final String HOLD_CLIMATE_REF = "holdClimateRef";
    /**
     * Names used in hold requests and in the settings and configuration sections.
     */
    public static final String HOLD_TYPE = "holdType";
    public static final String HOLD = "hold";
    public static final String SETTINGS = "settings";
    public static final String OEM_CONFIG = "oemCfg";
    public static final String CARRIER_CONFIG = "cCfg";
    public static final String FUNCTIONS = "functions";
    public static final String END_OF_TIMES = "2035-01-01";

    //Authorization errors
    public static final String ACCESS_DENIED = "access_denied";
    public static final String AUTHORIZATION_PENDING = "authorization_pending";
    public static final String INVALID_CLIENT = "invalid_client";
    public static final String INVALID_GRANT = "invalid_grant";

    /**
     * Mutable Control Object
     */
    public static final String SMART_WRITE = "smartWrite";

    /**
     * Mutable control object fields
     */
    public static final String RESUME_ALL = "resumeAll";
    public static final String RESUME_PROGRAM = "resumeProgram";
    public static final String SET_HOLD = "setHold";

    public static final String JSON = "json";

    /**
     * Errors
     */
    public static final String ERROR = "error";
    public static final String ERROR_DESCRIPTION = "error_description";
    public static final String AUTHORIZATION_EXPIRED = "authorization_expired";
    public static final String INVALID_REQUEST = "invalid_request";
    public static final String INVALID_SCOPE = "invalid_scope";
    public static final String ACCOUNT_LOCKED = "account_locked";
    public static final String ACCOUNT_DISABLED = "account_disabled";
    public static final String REGISTERED = "registered";
    public static final String SLOW_DOWN = "slow_down";
    public static final String UNAUTHORIZED_CLIENT = "unauthorized_client";
    public static final String UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type";
    public static final String NOT_SUPPORTED = "not_supported";

    /**
     * Plural and singular names; THERMOSTAT holds the same string as URLs.THERMOSTAT but is kept
     * here as a key.
     */
    public static final String THERMOSTATS = "thermostats";
    public static final String THERMOSTAT = "thermostat";
}
