/*
 * Sorts a device list in place by ascending gang position. Collections.sort is stable, so devices
 * with equal positions keep their relative order.
 */
package com.dradalor.lutronconnect.common.utils;

import com.dradalor.lutronconnect.model.Device;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtils {
    private SortUtils() {

    }

    public static void sortDeviceList(List<Device> deviceList) {
        Collections.sort(deviceList, new DeviceSort());
    }

    private static class DeviceSort implements Comparator<Device> {
        @Override
        public int compare(Device d1, Device d2) {
            // Integer.compare avoids the overflow that subtracting the two positions could cause.
            return Integer.compare(d1.getGangPosition(), d2.getGangPosition());
        }
    }
}
