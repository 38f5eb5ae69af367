package com.dradalor.lutronconnect.common;

/**
 * A screen part that shows a thermostat's temperatures and modes.
 */
public interface TemperatureUI {
    /**
     * @return the activity or fragment that holds this part; its life-cycle events are followed.
     */
    Object getContainer();

    /**
     * Shows the thermostat's current values again.
     */
    void updateScreen();
}
