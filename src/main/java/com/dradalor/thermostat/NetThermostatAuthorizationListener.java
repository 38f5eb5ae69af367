package com.dradalor.thermostat;

import com.dradalor.thermostat.model.NetThermostatService;

/**
 * Callbacks for getting info on failure or success in acquiring authorization
 */
public interface NetThermostatAuthorizationListener {

    /*
     * Authentication was successful for the given service 
     */
    void onAuthenticationSuccess(NetThermostatService netThermostatService);

    /*
     * Authentication was unsuccessful for the given service
     */
    void onAuthenticationFailure(NetThermostatService netThermostatService, Exception e);

}
