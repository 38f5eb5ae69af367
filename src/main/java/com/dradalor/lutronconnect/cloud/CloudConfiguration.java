package com.dradalor.lutronconnect.cloud;

import com.dradalor.cloudthings.CloudConstants;

/**
 * The app's cloud configuration, in one place. Each value can be replaced by the Java system
 * property of the same name (e.g. to point a run at a stand-in service on 127.0.0.1:8443);
 * otherwise the default, the app's placeholder, is used.
 */
public final class CloudConfiguration {

    /** host[:port] of the device-login service, without scheme. */
    public static final String PROPERTY_DEVICE_LOGIN_URL = "dradalor.cloud.url";
    /** The app's client id at the device-login service. */
    public static final String PROPERTY_APPLICATION_ID = "dradalor.cloud.applicationId";
    /** The app's client secret at the device-login service. */
    public static final String PROPERTY_APPLICATION_SECRET = "dradalor.cloud.applicationSecret";
    /** Comma separated device types the app supports. */
    public static final String PROPERTY_DEVICE_TYPES = "dradalor.cloud.deviceTypes";
    /** host[:port] of the data API (privacy preferences page), without scheme. */
    public static final String PROPERTY_DATA_API_URL = "dradalor.cloud.dataApiUrl";
    /** The app's key for the data API. */
    public static final String PROPERTY_DATA_API_KEY = "dradalor.cloud.dataApiKey";
    /** host[:port] of the app-coordination server (the bridge firmware check), without scheme. */
    public static final String PROPERTY_APP_COORDINATION_URL = "dradalor.cloud.appCoordinationUrl";

    /** The device-login host, as the account page uses it (EditAccountFragment). */
    static final String DEFAULT_DEVICE_LOGIN_URL = "device-login.example";
    /** The app's client id, as OTPDeleteCallable revokes the app's own remote-access code with it. */
    static final String DEFAULT_APPLICATION_ID = "YOUR_APP_ID";
    static final String DEFAULT_APPLICATION_SECRET = "YOUR_APP_SECRET";
    /** The home list keeps only the systems of this type (GetHomeListAsyncTask). */
    static final String DEFAULT_DEVICE_TYPES = CloudConstants.VAL_DEVICE_TYPE_CONNECT;
    static final String DEFAULT_DATA_API_URL = "data-api.example";
    static final String DEFAULT_DATA_API_KEY = "YOUR_API_KEY";
    static final String DEFAULT_APP_COORDINATION_URL = "fwcs.example";

    /** Identifier and name by which the app introduces itself in provisioning requests. */
    public static final String CLIENT_APP_ID = "com.dradalor.lutronconnect";
    public static final String CLIENT_APP_NAME = "Dradalor Connect";

    private CloudConfiguration() {
    }

    public static String getDeviceLoginUrl() {
        // The value is read on every call, so a property set later takes effect on the next call.
        // It is host[:port] only, since callers add the scheme.
        return System.getProperty(PROPERTY_DEVICE_LOGIN_URL, DEFAULT_DEVICE_LOGIN_URL);
    }

    public static String getApplicationId() {
        return System.getProperty(PROPERTY_APPLICATION_ID, DEFAULT_APPLICATION_ID);
    }

    public static String getApplicationSecret() {
        return System.getProperty(PROPERTY_APPLICATION_SECRET, DEFAULT_APPLICATION_SECRET);
    }

    public static String getDeviceTypes() {
        // DeviceLoginCommunicatorManager splits this on commas; an empty value means no
        // device-type list is sent.
        return System.getProperty(PROPERTY_DEVICE_TYPES, DEFAULT_DEVICE_TYPES);
    }

    public static String getDataApiUrl() {
        return System.getProperty(PROPERTY_DATA_API_URL, DEFAULT_DATA_API_URL);
    }

    public static String getDataApiKey() {
        return System.getProperty(PROPERTY_DATA_API_KEY, DEFAULT_DATA_API_KEY);
    }

    public static String getAppCoordinationUrl() {
        return System.getProperty(PROPERTY_APP_COORDINATION_URL, DEFAULT_APP_COORDINATION_URL);
    }
}
