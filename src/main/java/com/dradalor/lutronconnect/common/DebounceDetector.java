/*
 * Shared click guard: hasDebounce returns true for any call within 1000 ms of the last accepted
 * click, measured on the elapsed-realtime clock. Otherwise it records the current time and returns
 * false, and rejected calls leave the timestamp unchanged.
 */
package com.dradalor.lutronconnect.common;

import android.os.SystemClock;

public class DebounceDetector {
    private static final int DEBOUNCE_THRESHOLD = 1000;

    private long mLastClickTime = 0;

    public static DebounceDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean hasDebounce() {
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < DEBOUNCE_THRESHOLD) {
            //click within the threshold time
            return true;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }


    private static class SingletonHolder {
        private static final DebounceDetector INSTANCE = new DebounceDetector();
    }
}
