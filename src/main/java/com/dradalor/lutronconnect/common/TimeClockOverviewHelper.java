package com.dradalor.lutronconnect.common;

/**
 * Remembers the time clock mode last read from or set on the bridge, as a position in the time
 * clock's list of modes, so that the overview shows it again when it is reopened (and in demo
 * mode, where there is no bridge to ask). It starts at the first mode.
 */
public final class TimeClockOverviewHelper {

    private static final TimeClockOverviewHelper INSTANCE = new TimeClockOverviewHelper();

    /**
     * Boxed but never null: it starts at 0, and the setter takes an int.
     */
    private Integer mTimeClockCurrentMode = 0;

    private TimeClockOverviewHelper() {
        //singleton
    }

    public static TimeClockOverviewHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Both accessors share the instance lock, so a read sees the last write made from any thread.
     */
    public synchronized Integer getTimeClockCurrentMode() {
        return mTimeClockCurrentMode;
    }

    public synchronized void setTimeClockCurrentMode(final int mode) {
        mTimeClockCurrentMode = mode;
    }
}
