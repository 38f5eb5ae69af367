/*
 * Reports whether an area holds anything the user can control, returning true as soon as any one
 * of six device groups is present.
 */
package com.dradalor.lutronconnect.model.utils;

import com.dradalor.lutronconnect.model.Area;

public class AreaUtils {

    private AreaUtils() {
        // no instantiation
    }

    public static boolean hasControllableDevices(Area area) {
        return area.hasLights() || area.hasShades() || area.hasFans()
                || area.hasMiscZones() || area.hasMotors() || area.hasKeypads();
    }
}
