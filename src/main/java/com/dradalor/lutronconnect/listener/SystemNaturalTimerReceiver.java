package com.dradalor.lutronconnect.listener;

/**
 * This interface needs to be implemented by classes that need to listen to System date and time updates.
 */
public interface SystemNaturalTimerReceiver {
    /**
     * This method will be called on receiving Time command response.
     * @param time system natural time received.
     * @param date system date received.
     */
    void naturalTimeReceived(String time, String date);
}
