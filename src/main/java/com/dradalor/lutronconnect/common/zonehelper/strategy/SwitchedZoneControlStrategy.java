/*
 * Contract for on/off zones: turning on and off, applying update messages and querying the level,
 * all through a SwitchedZoneControlHelper, with no raise, lower or level setting.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

import com.dradalor.lutronconnect.common.zonehelper.SwitchedZoneControlHelper;

public interface SwitchedZoneControlStrategy {

  void turnOn(SwitchedZoneControlHelper zoneControlHelper);

  void turnOff(SwitchedZoneControlHelper zoneControlHelper);

  void handleZoneUpdate(SwitchedZoneControlHelper zoneControlHelper, Message msg);

  void zoneLevelQuery(SwitchedZoneControlHelper zoneControlHelper);
}
