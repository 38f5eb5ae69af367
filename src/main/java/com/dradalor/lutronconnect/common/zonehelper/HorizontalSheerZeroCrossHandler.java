package com.dradalor.lutronconnect.common.zonehelper;

/**
 * Handler notified when the device crosses its zero point
 */

public interface HorizontalSheerZeroCrossHandler {
    /**
     * Receives 0 or 1; the sheer helper treats any other value as no change.
     */
    void handleZeroCross(int range);
}
