package com.dradalor.featurerecommendation.tips;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.dradalor.featurerecommendation.interfaces.ITip;

/**
 * Shrinks a tip's timing towards a center time: the distance of its best time from the center and
 * its duration are divided by the downscale factor, so a schedule of days plays out in hours or
 * minutes. Everything else is delegated to the underlying tip.
 */
public class DownscaledTimeTipDecorator implements ITip {

    private final ITip mUnderlyingTip;
    private final long mCenterTime;
    /**
     * A factor of zero makes both getters throw ArithmeticException.
     */
    private final int mDownscaleFactor;

    public DownscaledTimeTipDecorator(@NonNull ITip underlyingTip, long centerTime, int downscaleFactor) {
        mUnderlyingTip = underlyingTip;
        mCenterTime = centerTime;
        mDownscaleFactor = downscaleFactor;
    }

    @NonNull
    @Override
    public String getUid() {
        return mUnderlyingTip.getUid();
    }

    @NonNull
    @Override
    public String getMessage() {
        return mUnderlyingTip.getMessage();
    }

    @NonNull
    @Override
    public Intent getClickDestination() {
        return mUnderlyingTip.getClickDestination();
    }

    @Override
    public long getBestTime() {
        // Long division truncates towards zero. Example: center 0, best time 86,400,000 (one day)
        // and factor 24 give 3,600,000 (one hour).
        return mCenterTime + (mUnderlyingTip.getBestTime() - mCenterTime) / mDownscaleFactor;
    }

    @Override
    public long getDuration() {
        // With factor 24, a duration of 86,400,000 becomes 3,600,000 ms.
        return mUnderlyingTip.getDuration() / mDownscaleFactor;
    }

    @Override
    public boolean canBeShown() {
        return mUnderlyingTip.canBeShown();
    }
}
