/*
 * Collects a tip's settings through chained setters, then build checks that all of them were set,
 * joins the day and the time of day into one millisecond timestamp and returns an immutable Tip.
 * The builder keeps its settings after build, so the day can be changed and build called again.
 * Every Tip from one builder shares the builder's tracker and asks it on each canBeShown call, so
 * the answer follows the counts at that moment, not when the tip was built.
 */
package com.dradalor.featurerecommendation.tips;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.dradalor.featurerecommendation.interfaces.ITip;
import com.dradalor.featurerecommendation.interfaces.ITipTracker;

import java.util.Calendar;

/**
 * Builds the showings of one tip; one builder can build a tip for several days by calling
 * showOnDay and build in turn.
 */
public class TipBuilder {

    /**
     * Marks the numeric settings as not set; a caller passing -1 as a real hour, minute, duration
     * or max count is treated the same as not setting it.
     */
    private static final int UNSET = -1;

    private final ITipTracker mTipTracker;
    private final String mUid;
    private final String mMessage;
    private int mHourOfDay = UNSET;
    private int mMinute = UNSET;
    private long mDuration = UNSET;
    private int mMaxShowTimes = UNSET;
    private Intent mClickDestination;
    private Calendar mDay;

    /**
     * @param tipTracker the tracker whose counts decide whether the built tips can still be shown
     */
    public TipBuilder(@NonNull ITipTracker tipTracker, @NonNull String uid, @NonNull String message) {
        mTipTracker = tipTracker;
        mUid = uid;
        mMessage = message;
    }

    public TipBuilder showAtTimeOfDay(int hourOfDay, int minute) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
        return this;
    }

    public TipBuilder showForDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public TipBuilder showMaxTimes(int maxShowTimes) {
        mMaxShowTimes = maxShowTimes;
        return this;
    }

    public TipBuilder clickDestination(@NonNull Intent clickDestination) {
        mClickDestination = clickDestination;
        return this;
    }

    /**
     * Only the date of the day is used, in the calendar's time zone; the calendar is copied, so the
     * caller may change it afterwards.
     */
    public TipBuilder showOnDay(@NonNull Calendar day) {
        mDay = (Calendar) day.clone();
        return this;
    }

    /**
     * @throws IllegalStateException if the day, time of day, duration, max times or click
     *                               destination was not set
     */
    public ITip build() {
        // The long duration is compared against the int sentinel after widening, so -1L also
        // counts as unset.
        if (mDay == null || mHourOfDay == UNSET || mMinute == UNSET || mDuration == UNSET
                || mMaxShowTimes == UNSET || mClickDestination == null) {
            throw new IllegalStateException("Tip " + mUid + " is missing its day, time of day, "
                    + "duration, max show times or click destination");
        }
        // Cloned again so that setting the time does not change mDay, which a later build for the
        // same day still relies on.
        Calendar bestTime = (Calendar) mDay.clone();
        bestTime.set(Calendar.HOUR_OF_DAY, mHourOfDay);
        bestTime.set(Calendar.MINUTE, mMinute);
        // Seconds and milliseconds are cleared, so hour 9, minute 30 gives exactly 09:30:00.000 on
        // that date.
        bestTime.set(Calendar.SECOND, 0);
        bestTime.set(Calendar.MILLISECOND, 0);
        // Each tip gets its own Intent copy, so changing one tip's destination does not affect
        // other tips from this builder.
        return new Tip(mTipTracker, mUid, mMessage, new Intent(mClickDestination),
                bestTime.getTimeInMillis(), mDuration, mMaxShowTimes);
    }

    private static class Tip implements ITip {

        private final ITipTracker mTipTracker;
        private final String mUid;
        private final String mMessage;
        private final Intent mClickDestination;
        private final long mBestTime;
        private final long mDuration;
        private final int mMaxShowTimes;

        Tip(ITipTracker tipTracker, String uid, String message, Intent clickDestination,
            long bestTime, long duration, int maxShowTimes) {
            mTipTracker = tipTracker;
            mUid = uid;
            mMessage = message;
            mClickDestination = clickDestination;
            mBestTime = bestTime;
            mDuration = duration;
            mMaxShowTimes = maxShowTimes;
        }

        @NonNull
        @Override
        public String getUid() {
            return mUid;
        }

        @NonNull
        @Override
        public String getMessage() {
            return mMessage;
        }

        @NonNull
        @Override
        public Intent getClickDestination() {
            return mClickDestination;
        }

        @Override
        public long getBestTime() {
            return mBestTime;
        }

        @Override
        public long getDuration() {
            return mDuration;
        }

        @Override
        public boolean canBeShown() {
            // A tip the user has received is never shown again; otherwise, with maxShowTimes 3,
            // show counts 0 to 2 allow it and 3 stops it, and maxShowTimes 0 blocks it from the
            // start.
            return mTipTracker.getTipReceivedByUserCount(mUid) == 0
                    && mTipTracker.getShowCount(mUid) < mMaxShowTimes;
        }
    }
}
