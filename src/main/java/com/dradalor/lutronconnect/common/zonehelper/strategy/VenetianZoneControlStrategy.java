package com.dradalor.lutronconnect.common.zonehelper.strategy;

/**
 * Adds tilt control to lift control. T is the helper type each call works on.
 */
public interface VenetianZoneControlStrategy<T> extends ZoneControlStrategy<T> {

  /**
   * Opens tilt of the venetian.
   */
  void openTilt(T zoneControlHelper);

  /**
   * Closes tilt of the venetian.
   */
  void closeTilt(T zoneControlHelper);

  /**
   * Sets tilt to the given level.
   */
  void goToLevelTilt(T zoneControlHelper, int level);

  /**
   * Starts raising tilt of the blind; stopped with stopTilt.
   */
  void raiseTilt(T zoneControlHelper);

  /**
   * Starts lowering tilt of the blind; stopped with stopTilt.
   */
  void lowerTilt(T zoneControlHelper);

  /**
   * Stops Tilt raise or lower.
   */
  void stopTilt(T zoneControlHelper);
}
