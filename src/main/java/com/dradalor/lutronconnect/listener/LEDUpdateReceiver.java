package com.dradalor.lutronconnect.listener;

import java.util.Hashtable;

/**
 * This interface needs to be implemented by classes that need to listen to LED updates.
 */
public interface LEDUpdateReceiver {
    /**
     * This method will be called to send query command to processor on receiving the date and time response from the processor
     */
    void sendQueryCommand();

    /**
     * This method will be used for getting the list of LEDs  upon received LED updates.
     *
     * @return Iterable LEDIds
     */
    Iterable<Integer> getLEDCollectionForDevice();

    /**
     * This method will be used for getting LED updates.
     *
     * @param leds LED updates received as a <code>HashTable</code>.
     */
    void ledUpdateReceived(Hashtable<Integer, Integer> leds);

    /**
     * This method will be used for getting the integrationId.
     *
     * @return id associated with the LED.
     */
    int integrationID();

}
