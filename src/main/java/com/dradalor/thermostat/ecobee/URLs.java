package com.dradalor.thermostat.ecobee;

/**
 * URLs used to connect to the ecobee backend
 */
public class URLs {

    /*
     * Paths to add onto the authority
     */
    public static final String AUTHORIZE    = "authorize";
    /**
     * Each value is a single path segment under the authority.
     */
    public static final String TOKEN        = "token";
    public static final String THERMOSTAT   = "thermostat";
}
