package com.dradalor.uicomponents.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dradalor.uicomponents.R;

/**
 * A customized Vertical Seekbar view that extends AppCompatSeekBar.
 *
 * Draws a track along the horizontal axis of a regular SeekBar.
 *
 * Overrides click and drag actions such that the seekbar progress value is set
 * according to user action along the vertical axis instead of the horizontal axis.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    protected SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    private boolean mAnimate = false;
    private int mProgress = 0;
    private int mFinalProgress = 0;
    private Handler mHandler = null;
    private static final int DELAY_TIME = 0;
    private static final int PROGRESS_TO_CHANGE = 5;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the background, which would otherwise be laid out along the unrotated axis.
        setBackground(null);
    }

    @Override
    /* Pass in swapped (height, width) values for native (width, height) params */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so the superclass sizes its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    public void setAnimate(boolean animate) {
        mAnimate = animate;
        // A new Handler on each call loses the old one, so set this before any touch that could
        // start an animation.
        mHandler = new Handler();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures as a horizontal bar, with the spec swapped, then reports it turned on its side.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    public void cancelAnimation () {
        if (mAnimate && mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotate counterclockwise to paint vertical seekbar
        c.rotate(-90);
        // Translate to draw visible rotated seekbar
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        mOnSeekBarChangeListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Sizes are recomputed after each progress change to keep the swapped dimensions and the
        // thumb position in step.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes no events, so they go to the parent instead.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onStartTrackingTouch();
                progressLogic(event);
                break;
            case MotionEvent.ACTION_MOVE:
                progressLogic(event);
                break;
            case MotionEvent.ACTION_UP:
                /*
                 * Keep updating progress until finger is lifted
                 * regardless of y-axis position
                 */
                progressLogic(event);
                onStopTrackingTouch();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Logic to handle y value
     *
     * @param event - The motion event
     */
    private void progressLogic(MotionEvent event) {
        // y value scaled to progress, measured from top of slider
        final float rawY = getMax() * event.getY() / getHeight();
        // The y axis is inverted so that the top is the maximum: with max 100, height 200 and y
        // 50, rawY is 25 and progress 75; a touch above or below the view gives a value outside
        // the range, which setProgress clamps.
        mFinalProgress = getMax() - (int) rawY;

        if (mAnimate) {
            animateBar();
        } else {
            setProgress(mFinalProgress);
        }
    }

    /**
     * Animate the progress bar toward the final progress
     */
    private void animateBar() {
        mProgress = getProgress();
        // Cancels a pending step, so a new target taken mid-move restarts the walk from the
        // current progress.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, DELAY_TIME);
    }

    // Change the progress by 5 per step
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFinalProgress > mProgress) {
                mProgress += PROGRESS_TO_CHANGE;
                if (mProgress > mFinalProgress) {
                    // Caps the overshoot so the last step lands exactly on the target, for example
                    // from 72 to 75 and not 77.
                    mProgress = mFinalProgress;
                }
            } else if (mFinalProgress < mProgress) {
                mProgress -= PROGRESS_TO_CHANGE;
                if (mProgress < mFinalProgress) {
                    mProgress = mFinalProgress;
                }
            }

            setProgress(mProgress);
            if (mFinalProgress == mProgress) {
                // Stops once the target is reached; other steps post again with no delay, so each
                // step runs on the next pass of the looper.
                mHandler.removeCallbacks(this);
            } else {
                mHandler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    /**
     * Tracking touch start.
     *
     * <p>Tracking onSeekBarTouch event.
     */
    private void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
        // Keeps a scrolling parent from taking over the vertical drag while the user moves the
        // thumb.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Tracking touch end.
     *
     * <p>Tracking onSeekBarTouch event.
     */
    private void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
        getParent().requestDisallowInterceptTouchEvent(false);
    }

}
