/*
 * Contract for sending press, release, hold, double-tap and release events for one button of a
 * device, and for querying a device's LED states by id.
 */
package com.dradalor.lutronconnect.control.strategy;

import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;

public interface KeypadControlStrategy {
    void buttonPress(Device d, Button b);

    void buttonRelease(Device d, Button b);

    void buttonHold(Device mDevice, Button button);

    void buttonHoldRelease(Device d, Button b);

    void buttonDoubleTap(Device d, Button b);

    void buttonDoubleTapRelease(Device d, Button b);

    void queryLEDStatus(Device d, Iterable<Integer> ids);
}
