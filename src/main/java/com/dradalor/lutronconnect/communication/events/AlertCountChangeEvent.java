/*
 * Immutable pair of alert counts, new and total. The constructor takes them in that order, and the
 * two getters read them back unchanged.
 */
package com.dradalor.lutronconnect.communication.events;

public class AlertCountChangeEvent {
    private final int mNewAlerts;
    private final int mTotalAlerts;

    public int getNewAlerts() {
        return mNewAlerts;
    }

    public int getTotalAlerts() {
        return mTotalAlerts;
    }

    public AlertCountChangeEvent(int newAlerts, int totalAlerts) {
        this.mNewAlerts = newAlerts;
        this.mTotalAlerts = totalAlerts;
    }

}
