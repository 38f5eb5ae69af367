package com.dradalor.featurerecommendation.trackers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradalor.featurerecommendation.interfaces.ITip;
import com.dradalor.featurerecommendation.interfaces.ITipTracker;
import com.dradalor.featurerecommendation.tips.DownscaledTimeTipDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * Decorator for the ITipTracker that does two things:
 *
 * <ol>
 * <li>
 * Takes an underlying list of ITips and wraps them in
 * DownscaledTimeTipDecorators and returns that list.
 * </li>
 * <li>
 * Delegates ITipTracker method calls to the underlying ITipTracker
 * reference that is passed into the constructor.
 * </li>
 * </ol>
 */
public class DownscaledTimeTipTrackerDecorator implements ITipTracker {

    /**
     * All state is final and set once; only getTips adds behaviour, everything else delegates.
     */
    private final ITipTracker mUnderlyingTipTracker;
    private final long mCenterTime;
    private final int mDownscaleFactor;

    /**
     * @param underlyingItemTracker
     *                A reference to an ITipTracker to which all method calls other
     *                than #getTips() will be delegated.
     * @param centerTime
     *                The point in time passed to each DownscaledTimeTipDecorator as the
     *                basis for downscaling.
     * @param downscaleFactor
     *                The factor passed to each DownscaledTimeTipDecorator.
     */
    public DownscaledTimeTipTrackerDecorator(@NonNull ITipTracker underlyingItemTracker,
                                             long centerTime,
                                             int downscaleFactor) {
        mUnderlyingTipTracker = underlyingItemTracker;
        mCenterTime = centerTime;
        mDownscaleFactor = downscaleFactor;
    }

    /**
     * {@inheritDoc}
     *
     * Returns the underlying tracker's tips, each wrapped in a DownscaledTimeTipDecorator.
     */
    @NonNull
    @Override
    public List<ITip> getTips() {
        List<ITip> tips = mUnderlyingTipTracker.getTips();
        // Sized to the underlying list so the copy never regrows; an empty underlying list yields
        // an empty, new list.
        List<ITip> downscaledTips = new ArrayList<>(tips.size());
        for (ITip tip : tips) {
            // Each call wraps the tips afresh, so decorators are never shared between calls and
            // carry the center time and factor fixed at construction.
            ITip downscaledTip = new DownscaledTimeTipDecorator(tip, mCenterTime, mDownscaleFactor);
            downscaledTips.add(downscaledTip);
        }
        // A new list is returned each time, so changes to it do not reach the underlying tracker's
        // list.
        return downscaledTips;
    }

    /**
     * The count methods pass straight through: counts are read from and written to the underlying
     * tracker, unaffected by downscaling.
     */
    @Override
    public int getTipReceivedByUserCount(@Nullable String tipId) {
        return mUnderlyingTipTracker.getTipReceivedByUserCount(tipId);
    }

    @Override
    public void incrementTipReceivedByUserCount(@Nullable String tipId) {
        mUnderlyingTipTracker.incrementTipReceivedByUserCount(tipId);
    }

    @Override
    public int getShowCount(@Nullable String tipId) {
        return mUnderlyingTipTracker.getShowCount(tipId);
    }

    @Override
    public void incrementShowCount(@Nullable String tipId) {
        mUnderlyingTipTracker.incrementShowCount(tipId);
    }
}
