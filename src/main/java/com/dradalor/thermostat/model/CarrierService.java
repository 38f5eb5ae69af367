/*
 * Carrier thermostats reuse the Ecobee service and change only the service type, the authorize URL
 * and the help link for disconnected thermostats.
 */
package com.dradalor.thermostat.model;

import com.dradalor.thermostat.NetThermostatManager;

/**
 * Service type of Carrier thermostats, which use the Ecobee endpoints with a Carrier partner parameter.
 */
public class CarrierService extends EcobeeService {
    private static final String PARTNER_ADD_ON = "&partner=Carrier";
    private static final String HELP_LINK = "https://www.carrier.com/residential/en/us/cor/installationsupport/";

    @Override
    public NetThermostatManager.NetThermostatServiceType getServiceType() {
        return NetThermostatManager.NetThermostatServiceType.Carrier;
    }

    @Override
    public String getAuthorizePath() {
        // String.format fills %1$s, %2$s and %3$s with client id, redirect URI and state, and the
        // Carrier partner parameter follows.
        return "https://api.ecobee.com/authorize?response_type=code&client_id=%1$s&redirect_uri=%2$s&scope=smartWrite&state=%3$s" + PARTNER_ADD_ON;
    }

    @Override
    public String getDisconnectedThermostatHelpLink() {
        return HELP_LINK;
    }
}
