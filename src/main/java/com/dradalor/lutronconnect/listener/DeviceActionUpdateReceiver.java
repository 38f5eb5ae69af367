package com.dradalor.lutronconnect.listener;

/**
 * This interface needs to be implemented by classes that need to listen to device Press/Release actions
 */
public interface DeviceActionUpdateReceiver {
    /**
     * This method will be called to notify presses for device itemId.
     *
     * @param integrationID device id.
     * @param ledNumber     led number on the device.
     */
    void onPress(int integrationID, int ledNumber);

    /**
     * This method will be called to notify release for device itemId.
     *
     * @param integrationID device id.
     * @param ledNumber     led number on the device.
     */
    void onRelease(int integrationID, int ledNumber);
}
