package com.dradalor.featurerecommendation;

import androidx.annotation.NonNull;

import com.dradalor.featurerecommendation.interfaces.IAppGuide;
import com.dradalor.featurerecommendation.interfaces.IGuideWakeupScheduler;
import com.dradalor.featurerecommendation.interfaces.ITip;
import com.dradalor.featurerecommendation.interfaces.ITipDisplayer;
import com.dradalor.featurerecommendation.interfaces.ITipTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows each tip whose window holds the current time, counting the showing in the tracker, and
 * asks the scheduler to wake it up at the next tip's best time.
 */
public class AppGuide implements IAppGuide {

    private final ITipTracker mTipTracker;
    private final ITipDisplayer mTipDisplayer;
    private final IGuideWakeupScheduler mGuideWakeupScheduler;
    /**
     * Best time of the showing last displayed for each tip UID, so that calls within one window
     * display and count it only once. Kept in memory only.
     */
    private final Map<String, Long> mDisplayedBestTimes = new HashMap<>();

    public AppGuide(@NonNull ITipTracker tipTracker,
                    @NonNull ITipDisplayer tipDisplayer,
                    @NonNull IGuideWakeupScheduler guideWakeupScheduler) {
        mTipTracker = tipTracker;
        mTipDisplayer = tipDisplayer;
        mGuideWakeupScheduler = guideWakeupScheduler;
    }

    @Override
    public synchronized void handleTips(long currentTime) {
        // Long.MAX_VALUE stands for no future tip; then no wakeup is scheduled.
        long nextTimeToHandleTips = Long.MAX_VALUE;
        for (ITip tip : mTipTracker.getTips()) {
            if (!tip.canBeShown()) {
                continue;
            }
            long bestTime = tip.getBestTime();
            // A future tip is not shown yet; only the earliest such best time is kept for the
            // wakeup.
            if (bestTime > currentTime) {
                nextTimeToHandleTips = Math.min(nextTimeToHandleTips, bestTime);
            } else if (currentTime < bestTime + tip.getDuration()) {
                Long displayedBestTime = mDisplayedBestTimes.get(tip.getUid());
                // Compared as long values after unboxing; a new best time for the same UID, such
                // as the next day's showing, is shown and counted again.
                if (displayedBestTime == null || displayedBestTime != bestTime) {
                    mTipDisplayer.displayTip(tip, currentTime);
                    mTipTracker.incrementShowCount(tip.getUid());
                    mDisplayedBestTimes.put(tip.getUid(), bestTime);
                }
            }
        }
        // Tips whose window has passed give no wakeup.
        if (nextTimeToHandleTips != Long.MAX_VALUE) {
            mGuideWakeupScheduler.scheduleWakeup(currentTime, nextTimeToHandleTips);
        }
    }

    @Override
    public synchronized void tipReceivedByUser(String tipUid) {
        mTipTracker.incrementTipReceivedByUserCount(tipUid);
    }
}
