/*
 * Event pairing a DeviceStatusSystemActions status with an update count, plus a list of device
 * strings that starts empty and is filled by whoever holds the event.
 */
package com.dradalor.lutronconnect.communication.events.batterystatus;

import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatusHeaderUpdateEvent {
    private final DeviceStatusCommandConstants.DeviceStatusSystemActions mStatus;
    private final int mNumberOfUpdates;
    private final List<String> mDevicesWithStatus = new ArrayList<>();

    public DeviceStatusHeaderUpdateEvent(DeviceStatusCommandConstants.DeviceStatusSystemActions status, int numberOfUpdates) {
        this.mStatus = status;
        this.mNumberOfUpdates = numberOfUpdates;
    }

    public DeviceStatusCommandConstants.DeviceStatusSystemActions getStatus() {
        return this.mStatus;
    }

    /**
     * Returns the internal list itself, so callers add devices to it directly; the final field
     * fixes only the reference, not the list's contents.
     */
    public List<String> getDevices() {
        return this.mDevicesWithStatus;
    }

    /**
     * Set at construction and not tied to the size of the device list, so the two can differ.
     */
    public int getNumberOfUpdates() {
        return this.mNumberOfUpdates;
    }


}
