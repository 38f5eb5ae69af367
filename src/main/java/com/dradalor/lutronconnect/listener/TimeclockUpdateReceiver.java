package com.dradalor.lutronconnect.listener;

/**
 * This interface needs to be implemented by classes that need to listen to timeClockMode updates.
 */
public interface TimeclockUpdateReceiver {

    /**
     * This method will be used to update timeClockMode based on timeClockModeValue.
     *
     * @param timeClockModeValue period of the timeClock.
     */
    void timeclockModeReceived(String timeClockModeValue);

    /**
     * This method will be used to update timeclock event.
     */
    void timeclockEventEnabledUpdateReceived(int eventID, int enabledState);

    /**
     * This method will be used for getting the id associated with the device.
     *
     * @return Id associated with the device.
     */
    Integer getIntegrationId();
}
