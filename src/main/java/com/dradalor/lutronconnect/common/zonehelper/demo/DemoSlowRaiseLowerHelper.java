/*
 * Moves a SeekBar in demo mode. It starts a DemoSlowMoverAsync and adds each step the task
 * publishes to the bar's current progress. slowIncrease and slowDecrease cancel the previous task
 * before starting a new one, and stopAutoChange cancels without starting another.
 */
package com.dradalor.lutronconnect.common.zonehelper.demo;

import android.widget.SeekBar;

import com.dradalor.lutronconnect.common.AppLog;

/**
 * Moves a seekbar slowly up or down to simulate a slow raise/lower command in demo mode.
 */
public class DemoSlowRaiseLowerHelper implements SlowMoveProgressListener {

    private static final String LOGGER_TAG = DemoSlowRaiseLowerHelper.class.getSimpleName();
    /**
     * Held strongly, while the mover task holds this helper only through a weak reference.
     */
    private SeekBar mSeekBar;
    private DemoSlowMoverAsync mDemoSlowMoverAsyncTask;

    public DemoSlowRaiseLowerHelper(final SeekBar seekBar) {
        mSeekBar = seekBar;
    }

    private void setProgress(int progress){
        mSeekBar.setProgress(progress);
    }

    private int getProgress() {
        return mSeekBar.getProgress();
    }

    public void slowIncrease(){
        AppLog.d(LOGGER_TAG, "Executing slow increment");
        // Cancelling first keeps an older task's steps from being combined with those of the new
        // direction.
        stopSlowMoverAsyncTask();
        mDemoSlowMoverAsyncTask = new DemoSlowMoverAsync(DemoSlowMoveDirection.UP, this);
        mDemoSlowMoverAsyncTask.execute();
    }

    public void slowDecrease(){
        AppLog.d(LOGGER_TAG, "Executing slow decrement");
        stopSlowMoverAsyncTask();
        mDemoSlowMoverAsyncTask = new DemoSlowMoverAsync(DemoSlowMoveDirection.DOWN, this);
        mDemoSlowMoverAsyncTask.execute();
    }


    /**
     * Stops any ongoing slow movement.
     */
    public void stopAutoChange() {
        stopSlowMoverAsyncTask();
    }

    private void stopSlowMoverAsyncTask() {
        if(mDemoSlowMoverAsyncTask != null) {
            AppLog.d(LOGGER_TAG, "Cancelling slow mover async task.");
            // The field is not cleared, so a later call simply cancels the same finished task
            // again.
            mDemoSlowMoverAsyncTask.cancel(true);
        }
    }

    @Override
    public void onSlowMovementProgressUpdated(int incrementProgress) {
        AppLog.d(LOGGER_TAG, "Updating slow movement progress.");
        // Steps are relative: with the bar at 40, a step of -1 sets 39. SeekBar clamps to its
        // range, so the bar stops at 0 or at max while the task keeps running until it is
        // cancelled.
        setProgress(getProgress() + incrementProgress);
    }
}
