package com.dradalor.featurerecommendation.interfaces;

/**
 * Decides which tips to show and when.
 */
public interface IAppGuide {

    /**
     * Shows the tips that are due at currentTime and schedules the next call for the next tip.
     */
    void handleTips(long currentTime);

    /**
     * Records that the user followed the tip with this UID, so it is not shown again.
     */
    void tipReceivedByUser(String tipUid);
}
