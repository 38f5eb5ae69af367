package com.dradalor.lutronconnect.listener;

/**
 * This interface needs to be implemented by classes that need to listen to XML updates.
 */
public interface XMLRequestReceiver {
    /**
     * This method will be used for getting XML updates.
     */
    void xmlResponseReceived();
}
