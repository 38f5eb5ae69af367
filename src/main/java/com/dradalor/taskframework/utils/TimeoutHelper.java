package com.dradalor.taskframework.utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class that can be used for extending classes that need a timeout. 
 * If a milliseconds parameter of 0 or less is passed in, the timer will not be started, this allows
 * default value to not cause a timeout.
 */
public abstract class TimeoutHelper {
    
    /**
     * Handles the timeout timer.
     */
    private Timer mTimer = null;
    
    private final AtomicBoolean mTimedOut = new AtomicBoolean();
    private int mTimeInMillis;
    
    /**
     * A value of 0 or less means startTimer never schedules anything, so hasTimedOut stays false.
     */
    public TimeoutHelper(int milliseconds) {
        mTimeInMillis=milliseconds;
    }
    
    public void startTimer() {
        // Clears any earlier timeout so the helper can be reused.
        mTimedOut.set(false);
        if (mTimeInMillis > 0) {  //only create timer if time was set.
            // java.util.Timer runs the task on its own background thread, so onTimeout is not
            // called on the caller's thread.
            mTimer = new Timer();
            mTimer.schedule(getTimerTask(), mTimeInMillis);
        }
    }
    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // The flag is set first, so hasTimedOut() already reads true inside onTimeout.
                mTimedOut.set(true);
                onTimeout();
            }
        };
    }
    /**
     * This does not clear mTimedOut. A timeout that already fired stays reported until startTimer
     * runs again.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    public boolean hasTimedOut() {
        return mTimedOut.get();
    }
    protected abstract void onTimeout();
}
