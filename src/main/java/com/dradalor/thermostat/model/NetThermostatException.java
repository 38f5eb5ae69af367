/*
 * Checked exception thrown by thermostat update and refresh calls, carrying either a message or a
 * cause.
 */
package com.dradalor.thermostat.model;

public class NetThermostatException extends Exception {
    public NetThermostatException(String detailMessage) {
        super(detailMessage);
    }

    public NetThermostatException(Throwable throwable) {
        super(throwable);
    }
}
