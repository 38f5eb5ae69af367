/*
 * Receives StatusManager's debounced notices that active lights or shades changed.
 */
package com.dradalor.lutronconnect.manager.status;

public interface StatusUpdateReceiver
{
    void lightsUpdated();
    void shadesUpdated();
}
