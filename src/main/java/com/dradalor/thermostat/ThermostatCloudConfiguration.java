package com.dradalor.thermostat;

/**
 * The app's configuration for the thermostat clouds, in one place: its client id, secret and
 * OAuth callback at each cloud, and each cloud's address. Each value can be replaced by the Java
 * system property of the same name (e.g. to point a run at a stand-in service on 127.0.0.1);
 * otherwise the default is used: the app's placeholder, or for an address the cloud's own.
 */
public final class ThermostatCloudConfiguration {

    /** host[:port] of the Honeywell Total Connect Comfort service (OAuth and WebAPI), without scheme. */
    public static final String PROPERTY_HONEYWELL_URL = "dradalor.thermostat.honeywell.url";
    /**
     * The app id and secret are the app's OAuth client credentials at that cloud.
     */
    public static final String PROPERTY_HONEYWELL_APP_ID = "dradalor.thermostat.honeywell.appId";
    public static final String PROPERTY_HONEYWELL_SECRET = "dradalor.thermostat.honeywell.secret";
    /** Where the Honeywell sign-in page sends the user back with the code. */
    public static final String PROPERTY_HONEYWELL_CALLBACK = "dradalor.thermostat.honeywell.callbackUri";
    /** host[:port] of the Honeywell Lyric service (OAuth and API), without scheme. */
    public static final String PROPERTY_LYRIC_URL = "dradalor.thermostat.lyric.url";
    public static final String PROPERTY_LYRIC_APP_ID = "dradalor.thermostat.lyric.appId";
    public static final String PROPERTY_LYRIC_SECRET = "dradalor.thermostat.lyric.secret";
    public static final String PROPERTY_LYRIC_CALLBACK = "dradalor.thermostat.lyric.callbackUri";
    /** host[:port] of the Nest sign-in page, without scheme. */
    public static final String PROPERTY_NEST_LOGIN_URL = "dradalor.thermostat.nest.loginUrl";
    /** host[:port] of the Nest token service, without scheme. */
    public static final String PROPERTY_NEST_API_URL = "dradalor.thermostat.nest.apiUrl";
    /** URL of the Nest data service (a Firebase realtime database), with scheme. */
    public static final String PROPERTY_NEST_DATA_URL = "dradalor.thermostat.nest.dataUrl";
    public static final String PROPERTY_NEST_APP_ID = "dradalor.thermostat.nest.appId";
    public static final String PROPERTY_NEST_SECRET = "dradalor.thermostat.nest.secret";
    /** The redirect the Nest sign-in page sends the user to, as registered for the app at Nest. */
    public static final String PROPERTY_NEST_CALLBACK = "dradalor.thermostat.nest.callbackUri";

    /**
     * Static access only.
     */
    private ThermostatCloudConfiguration() {
    }

    /**
     * @return the property's value, or the default when it is not set
     */
    public static String get(String property, String defaultValue) {
        // The property is read on every call, so a change at run time applies from the next call.
        // A null name throws NullPointerException and an empty name IllegalArgumentException.
        return System.getProperty(property, defaultValue);
    }

    public static String getHoneywellAppId() {
        // A placeholder. A real id has to come from the system property.
        return get(PROPERTY_HONEYWELL_APP_ID, "YOUR_HONEYWELL_APP_ID");
    }

    public static String getHoneywellSecret() {
        return get(PROPERTY_HONEYWELL_SECRET, "YOUR_HONEYWELL_SECRET");
    }

    public static String getHoneywellCallbackUri() {
        // Has to match the callback registered for the app at that cloud, or the sign-in page will
        // not send the user back with the code.
        return get(PROPERTY_HONEYWELL_CALLBACK, "https://thermostat-callback.example/honeywell");
    }

    public static String getLyricAppId() {
        return get(PROPERTY_LYRIC_APP_ID, "YOUR_LYRIC_APP_ID");
    }

    public static String getLyricSecret() {
        return get(PROPERTY_LYRIC_SECRET, "YOUR_LYRIC_SECRET");
    }

    public static String getLyricCallbackUri() {
        return get(PROPERTY_LYRIC_CALLBACK, "https://thermostat-callback.example/lyric");
    }

    public static String getNestAppId() {
        return get(PROPERTY_NEST_APP_ID, "YOUR_NEST_APP_ID");
    }

    public static String getNestSecret() {
        return get(PROPERTY_NEST_SECRET, "YOUR_NEST_SECRET");
    }

    public static String getNestCallbackUri() {
        return get(PROPERTY_NEST_CALLBACK, "https://thermostat-callback.example/nest");
    }
}
