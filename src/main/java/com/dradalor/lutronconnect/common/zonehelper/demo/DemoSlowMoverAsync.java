/*
 * Background loop that publishes a step of +1 for UP or -1 for DOWN about every 75 ms until
 * cancelled. AsyncTask delivers each step on the UI thread through onProgressUpdate to the
 * listener. The listener is held through a WeakReference, so the task does not keep it alive, and
 * steps are dropped once the listener has been collected.
 */
package com.dradalor.lutronconnect.common.zonehelper.demo;

import android.os.AsyncTask;

import com.dradalor.lutronconnect.common.AppLog;

import java.lang.ref.WeakReference;

/**
 * Async task that keeps publishing a progress step periodically until cancelled, so that
 * the seekbar moves continuously.
 */
class DemoSlowMoverAsync extends AsyncTask<Void,Integer,Void> {
    private static final String LOGGER_TAG = DemoSlowMoverAsync.class.getSimpleName();
    private static final int RAISE_ACTION_PROGRESS_INTERVAL = 1;
    private static final int LOWER_ACTION_PROGRESS_INTERVAL = -1;

    private final DemoSlowMoveDirection mMoveDirection;
    private final WeakReference<SlowMoveProgressListener> mProgressListener;

    DemoSlowMoverAsync(final DemoSlowMoveDirection moveDirection, final SlowMoveProgressListener progressListener) {
        mMoveDirection = moveDirection;
        mProgressListener = new WeakReference<SlowMoveProgressListener>(progressListener);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        int progressStep = mMoveDirection == DemoSlowMoveDirection.UP? RAISE_ACTION_PROGRESS_INTERVAL:LOWER_ACTION_PROGRESS_INTERVAL;
        // cancel(true) marks the task cancelled and interrupts the sleep, so this check ends the
        // loop on the next pass.
        while (!isCancelled()) {
            publishProgress(progressStep);
            try {
                Thread.sleep(75);
            } catch (InterruptedException e) {
                AppLog.e(LOGGER_TAG, "SlowMover is interrupted", e);
                // Restores the interrupt flag that the catch cleared; the loop still stops through
                // isCancelled().
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Forwards a step only when there is exactly one non-null value and the listener is still
        // reachable.
        if(progress.length == 1 && progress[0] != null && mProgressListener.get() != null)
            mProgressListener.get().onSlowMovementProgressUpdated(progress[0]);
    }
}
