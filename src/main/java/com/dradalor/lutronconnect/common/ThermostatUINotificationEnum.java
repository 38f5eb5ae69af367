package com.dradalor.lutronconnect.common;

/**
 * Events about cloud thermostats that are posted on the EventBus for the screens to update.
 */
public enum ThermostatUINotificationEnum {
    /** The thermostat data was read again from the cloud service. */
    THERMOSTAT_DATA_REFRESHED,
    /** The cloud service refused the request because too many were sent. */
    THERMOSTAT_DATA_RATE_LIMIT_ERROR,
    /** The thermostat is locked and refused the change. */
    THERMOSTAT_LOCKED_LIMIT_ERROR,
    /** The cloud service could not be reached. */
    THERMOSTAT_SERVER_CONNECTION_ERROR,
    /** The user signed in to the cloud service. */
    THERMOSTAT_SIGNED_IN,
    /** Signing in to the cloud service failed. */
    THERMOSTAT_SIGN_IN_ERROR
}
