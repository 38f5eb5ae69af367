/*
 * Immutable holder of two int change values, fixed once by the constructor. The constructor takes
 * the new-alert value first and the total value second, which is the reverse of the order the
 * accessors appear in.
 */
package com.dradalor.lutronconnect.communication.events;

public class AlertCollectionChangedEvent {
    private final int mNewAlertsChange;
    private final int mTotalAlertsChange;

    /**
     * change in total number of alerts
     */
    public int totalAlertsChange() {
        return mTotalAlertsChange;
    }

    /**
     * change in new alerts count
     */
    public int newAlertsChange() {
        return mNewAlertsChange;
    }

    public AlertCollectionChangedEvent(int newAlertsChange, int totalAlertsChange) {
        this.mNewAlertsChange = newAlertsChange;
        this.mTotalAlertsChange = totalAlertsChange;
    }

}
