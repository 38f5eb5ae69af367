package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.zonehelper.MotorZoneControlHelper;

/**
 * Motor zones move only by raise, lower and stop, so there is no go-to-level here.
 */
public interface MotorZoneControlStrategy {
    void raise(MotorZoneControlHelper controlHelper);

    void lower(MotorZoneControlHelper controlHelper);

    void stop(MotorZoneControlHelper controlHelper);

    void zoneLevelQuery(MotorZoneControlHelper controlHelper);

    void handleZoneUpdate(MotorZoneControlHelper controlHelper, Message message);
}
