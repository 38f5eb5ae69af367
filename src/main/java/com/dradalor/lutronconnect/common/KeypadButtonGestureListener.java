package com.dradalor.lutronconnect.common;

import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.KeypadButtonInfo;

import java.util.Objects;

/**
 * A class that listens to touch events for a Keypad button.
 * This listens for tap, double tap and long press and sends appropriate
 * commands to the keypad control strategy.
 */
public class KeypadButtonGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * Callbacks that read or change the held state are synchronized, while the single tap path
     * sets mSingleTapSent without the lock.
     */
    private static final String LOGGER_TAG = KeypadButtonGestureListener.class.getSimpleName();

    private final static int mGestureDelayTime = 500;
    private final KeypadButtonInfo mButtonInfoToSend;
    private final KeypadControlStrategy mStrategy;
    /**
     * Set by a long press and cleared on the next up or cancel, so a hold release is sent at most
     * once per hold.
     */
    private boolean mHeldActionSent = false;
    /**
     * Set when the single tap press is sent and cleared when the delayed release runs, so an extra
     * delayed task sends no second release.
     */
    private boolean mSingleTapSent = false;

    private UsedButtonListener mUsedButtonListener;

    public KeypadButtonGestureListener(final KeypadControlStrategy kcs,
                                       final KeypadButtonInfo bti) {
        super();

        Objects.requireNonNull(kcs, "Strategy can't be null. You must provide an instance of KeypadControlStrategy.");
        Objects.requireNonNull(bti, "KeypadButtonInfo can't be null. Oh you created strategy, Its a timeto implement that on KeypadButtonInfo");

        mStrategy = kcs;
        mButtonInfoToSend = bti;
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        // When the touch ends or is cancelled, release a button that is being held.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // The hold release goes out only after a long press; a plain tap ending here sends
            // nothing.
            if (mHeldActionSent) {
                mStrategy.buttonHoldRelease(mButtonInfoToSend.getDevice(), mButtonInfoToSend.getButton());
            }
            mHeldActionSent = false;
        }
        // Returning true consumes every event, so the view's own click handling is never reached.
        return true;
    }

    @Override
    public synchronized boolean onDoubleTapEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // A double tap sends its own press on down and release on up, separate from the single
            // tap flow.
            mStrategy.buttonDoubleTap(mButtonInfoToSend.getDevice(), mButtonInfoToSend.getButton());
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            mStrategy.buttonDoubleTapRelease(mButtonInfoToSend.getDevice(), mButtonInfoToSend.getButton());
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Sends the button press; the matching release is sent after the delay
        // started in onSingleTapUp.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mStrategy.buttonPress(mButtonInfoToSend.getDevice(), mButtonInfoToSend.getButton());
            addUsedButton(mButtonInfoToSend.getButton());
            mSingleTapSent = true;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The delayed task starts on every single tap up; the release depends on mSingleTapSent
        // being set by the time it finishes.
        if (e.getAction() == MotionEvent.ACTION_UP) {

            // The release is sent after a 500ms delay.
            new ActionDownOnButtonTask().execute();
        }

        return true;
    }


    /**
     * Handles a long press on the button: sends a press followed by a hold.
     */
    @Override
    public synchronized void onLongPress(MotionEvent e) {

        Button button = mButtonInfoToSend.getButton();

        if (button != null && button.getName() != null) {
            DradalorAnalytics.addAttributeValues("name", button.getName());
            DradalorAnalytics.tagEventWithOptions("Scene Long Pressed");
        }

        // The press is sent before the hold so the strategy sees a normal press that then turns
        // into a hold.
        mStrategy.buttonPress(mButtonInfoToSend.getDevice(), button);
        addUsedButton(button);
        mStrategy.buttonHold(mButtonInfoToSend.getDevice(), button);
        mHeldActionSent = true;
    }

    @Override
    public synchronized boolean onScroll(MotionEvent e1, MotionEvent e2,
                                         float distanceX, float distanceY) {
        return true;
    }

    @Override
    public synchronized boolean onFling(MotionEvent e1, MotionEvent e2,
                                        float velocityX, float velocityY) {
        return true;
    }

    void setUsedButtonListener(final UsedButtonListener usedButtonListener) {
        this.mUsedButtonListener = usedButtonListener;
    }

    private void addUsedButton(final Button button) {
        if (mUsedButtonListener != null) {
            mUsedButtonListener.addUsedButton(button);
        }
    }

    /**
     * Waits the gesture delay on a background thread, then releases the button
     * if a single tap press was sent.
     */
    private class ActionDownOnButtonTask extends AsyncTask<Void, Void, Void> {
        /**
         * Sleeps for the gesture delay on a background thread.
         *
         * @return always null
         * @see #onPostExecute(Object)
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread; the wait must not block the UI thread.
                Thread.sleep(mGestureDelayTime);
            } catch (InterruptedException ex) {
                AppLog.e(LOGGER_TAG, "ActionDownOnButtonTask is interrupted", ex);
                // Restores the interrupt flag after logging; onPostExecute still runs and may send
                // the release early.
                Thread.currentThread().interrupt();
            }
            return null;
        }

        /**
         * Sends the button release once the delay has passed.
         */
        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the release is sent from there.
            if (mSingleTapSent) {
                mStrategy.buttonRelease(mButtonInfoToSend.getDevice(), mButtonInfoToSend.getButton());
                addUsedButton(mButtonInfoToSend.getButton());
                mSingleTapSent = false;
            }
        }
    }

    public interface UsedButtonListener {
        void addUsedButton(final Button button);
    }
}
