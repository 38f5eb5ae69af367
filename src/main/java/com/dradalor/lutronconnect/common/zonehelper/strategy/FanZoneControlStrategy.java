/*
 * Contract for fan zone control: four speed commands and off, a level query, and handleZoneUpdate,
 * which applies an incoming status Message to the given helper.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.zonehelper.FanZoneControlHelper;

public interface FanZoneControlStrategy {
    void turnOnHigh(FanZoneControlHelper controlHelper);

    void turnOnMediumHigh(FanZoneControlHelper controlHelper);

    void turnOnMedium(FanZoneControlHelper controlHelper);

    void turnOnLow(FanZoneControlHelper controlHelper);

    void turnOff(FanZoneControlHelper controlHelper);

    void handleZoneUpdate(FanZoneControlHelper controlHelper, Message message);

    void zoneLevelQuery(FanZoneControlHelper controlHelper);

}
