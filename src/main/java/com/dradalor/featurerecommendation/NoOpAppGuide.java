package com.dradalor.featurerecommendation;

import com.dradalor.featurerecommendation.interfaces.IAppGuide;

/**
 * Guide for devices that cannot show tips: every call is ignored.
 */
public class NoOpAppGuide implements IAppGuide {

    /**
     * Shows nothing, counts nothing and schedules no wakeup.
     */
    @Override
    public void handleTips(long currentTime) {
    }

    @Override
    public void tipReceivedByUser(String tipUid) {
    }
}
