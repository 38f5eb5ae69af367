package com.dradalor.lutronconnect.common.zonehelper.demo;

/**
 * Provides a listener to received update to slow move progress.
 */
interface SlowMoveProgressListener {
    /**
     * Receives a signed step, +1 or -1, on the UI thread.
     */
    void onSlowMovementProgressUpdated(int incrementProgress);
}
