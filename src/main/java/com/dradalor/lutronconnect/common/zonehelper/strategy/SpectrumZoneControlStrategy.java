/*
 * Extends the level contract for spectrum zones with colour control. CCT and vibrancy calls take a
 * Zone and an int, while HSV goes through the helper with a float array.
 */
package com.dradalor.lutronconnect.common.zonehelper.strategy;

import com.dradalor.lutronconnect.common.zonehelper.SpectrumZoneControlHelper;
import com.dradalor.lutronconnect.model.Zone;

public interface SpectrumZoneControlStrategy extends ZoneControlStrategy<SpectrumZoneControlHelper> {

  void goToCCT(Zone zone, int cct);

  void goToHSV(SpectrumZoneControlHelper spectrumZoneControlHelper, float[] ccvArray);

  void goToVibrancyLevel(Zone zone, int vibrancy);
}
