package com.dradalor.lutronconnect.common.zonehelper.strategy;

import android.os.Message;

/**
 * A strategy is shared and stateless; per-zone state lives in the helper T passed to each call.
 */
public interface ZoneControlStrategy<T> {

  /**
   * Sets level to max.
   */
  void goToMax(T zoneControlHelper);

  /**
   * Sets level to min.
   */
  void goToMin(T zoneControlHelper);

  /**
   * Sets level to the given value.
   */
  void goToLevel(T zoneControlHelper, int level);

  /**
   * Starts raising level of the blind; stopped with stop.
   */
  void raise(T zoneControlHelper);

  /**
   * Starts lowering level of the blind; stopped with stop.
   */
  void lower(T zoneControlHelper);

  /**
   * Stops level raise or lower.
   */
  void stop(T zoneControlHelper);

  /**
   * Handles zone update with given msg.
   */
  void handleZoneUpdate(T zoneControlHelper, Message msg);

  /**
   * Queries zone level.
   */
  void zoneLevelQuery(T zoneControlHelper);
}
