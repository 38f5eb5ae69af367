package com.dradalor.featurerecommendation.interfaces;

/**
 * Arranges for the app guide's handleTips to be called again at a later time, even if the app is
 * not running then.
 */
public interface IGuideWakeupScheduler {

    /**
     * AppGuide calls this only for a future best time, so nextTimeToHandleTips is then greater
     * than currentTime.
     */
    void scheduleWakeup(long currentTime, long nextTimeToHandleTips);
}
