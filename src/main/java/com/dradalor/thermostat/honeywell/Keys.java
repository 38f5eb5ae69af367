/*
 * Holds the string constants used when talking to the Honeywell cloud server: a header name and
 * its Bearer prefix, JSON field names for locations, devices and their settings, OAuth 2.0
 * parameter and response names, and literal values such as hold types. Every member is a public
 * static final String, so callers use them directly without an instance. String matching is
 * case-sensitive, and several pairs here differ only in letter case.
 */
package com.dradalor.thermostat.honeywell;

/**
 * Class in which Keys used in parsing JSON returned by Honeywell Cloud server.
 */
public class Keys {
    // Headers
    public static final String AUTHORIZATION = "Authorization";

    // Parts of header values
    public static final String BEARER = "Bearer";

    // keys of data
    public static final String STATUS = "status";
    public static final String LOCATIONS = "locations";
    /**
     * "locationID" with upper-case ID is a different key from LOCATION_ID_URI's "locationId", so
     * an exact lookup with one will not find the other.
     */
    public static final String LOCATION_ID = "locationID";
    public static final String DEVICES = "devices";
    /**
     * "deviceID" differs from DEVICE_Id ("deviceId") only by case; use the spelling the payload
     * actually carries.
     */
    public static final String DEVICE_ID = "deviceID";
    public static final String CHANGEABLE_VALUES = "changeableValues";
    public static final String MODE = "mode";
    public static final String HEAT_SETPOINT = "heatSetpoint";
    public static final String COOL_SETPOINT = "coolSetpoint";
    public static final String SETPOINT_STATUS = "thermostatSetpointStatus";
    public static final String NEXT_PERIOD_TIME = "nextPeriodTime";
    public static final String INDOOR_TEMP = "indoorTemperature";
    public static final String AUTO_CHANGEOVER_ACTIVE = "autoChangeoverActive";
    public static final String ALLOWED_MODES = "allowedModes";
    public static final String DEVICE_CLASS = "deviceClass";
    public static final String ALL_DATA = "allData";
    public static final String SETTINGS = "settings";
    public static final String FAN = "fan";
    public static final String THERMOSTATS = "thermostats";
    public static final String THERMOSTAT = "thermostat";

    // values of data
    public static final String NEXT_TIME = "nextTime";
    public static final String DEADBAND = "deadband";
    /**
     * The grant_type through expires_in names follow the snake_case names of the OAuth 2.0 token
     * exchange, unlike the camelCase device fields.
     */
    public static final String GRANT_TYPE = "grant_type";
    public static final String AUTH_CODE_GRANT = "authorization_code";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REDIRECT_URI = "redirect_uri";
    public static final String USER_ID = "userID";
    public static final String SESSION_ID = "sessionId";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String DEVICE_Id = "deviceId";
    public static final String LOCATION_ID_URI = "locationId";
    public static final String MIN_HEAT_SETPOINT = "minHeatSetpoint";
    public static final String MAX_HEAT_SETPOINT = "maxHeatSetpoint";
    public static final String MIN_COOL_SETPOINT = "minCoolSetpoint";
    public static final String MAX_COOL_SETPOINT = "maxCoolSetpoint";
    public static final String UNITS = "units";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String IS_ALIVE = "isAlive";
    /**
     * "Temporary" and "TemporaryHold" are separate values, and an equals check against one will
     * not match the other.
     */
    public static final String TEMPORARY = "Temporary";
    public static final String PERMANENT_HOLD = "PermanentHold";
    public static final String NO_HOLD = "NoHold";
    public static final String TEMPORARY_HOLD = "TemporaryHold";
    public static final String HOLD = "Hold";
    public static final String API_KEY = "apikey";
    public static final String ACCESS_CONFIRMED = "accessConfirmed";
    public static final String CODE = "code";
    public static final String EXPIRES_IN = "expires_in";
    public static final String ERROR = "error";

}
