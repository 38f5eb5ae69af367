/*
 * Turns raw touch events on one view into the actions chosen through ViewActionBuilder, and
 * reports each one to a ViewActionListener. applyActions must run before any touch arrives: it
 * stores the view, installs this object as the view's touch listener, and builds the
 * GestureDetector that onTouch feeds. Taps, double taps and long presses come from the detector
 * callbacks, while hold release is detected in onTouch from the up or cancel that follows a long
 * press. Two flags, shared by these callbacks and a worker thread, record whether the last gesture
 * was a long press or a confirmed single tap.
 */
package com.dradalor.uicomponents.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.dradalor.logginglib.LutLog;

import java.util.HashSet;
import java.util.Set;

public class ViewActionDetector implements View.OnTouchListener {
	private static final String LOGGER_TAG = ViewActionDetector.class.getSimpleName();
	/**
	 * Milliseconds the release thread waits after a tap's up before it decides whether to report
	 * SINGLE_TAP_RELEASED.
	 */
	private static final int SINGLE_TAP_RELEASE_DELAY = 500;
	private final Set<ViewActionEnum> mActions;
	private final ViewActionListener mListener;
	private GestureDetector mGestureDetector;
	private View mView;

	/**
	 * Set by onLongPress and cleared in onTouch when the hold ends and HOLD_RELEASED is requested,
	 * so the release fires once per hold.
	 */
	private boolean mIsLastActionLongPress;

	/**
	 * Volatile because SingleTapReleaseThread reads and clears it on its own thread while the
	 * gesture callbacks set it.
	 */
	private volatile boolean mIsLastActionSingleTap;

	private ViewActionDetector(final Set<ViewActionEnum> actions, final ViewActionListener listener) {
		mActions = actions;
		mListener = listener;
	}

	/**
	 * The GestureDetector is built from this view's context, and the stored view is the one later
	 * passed to the listener.
	 */
	public void applyActions(final View view) {
		mView = view;
		view.setOnTouchListener(this);
		mGestureDetector = getGestureDetector(view.getContext());
	}

	public Set<ViewActionEnum> getActions(){
		return mActions;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Each event reaches the detector before the hold-release check, so gesture callbacks for
		// this event have already run.
		mGestureDetector.onTouchEvent(event);
		ViewActionEnum action = ViewActionEnum.HOLD_RELEASED;
		if (mIsLastActionLongPress
				&& mActions.contains(action)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			mIsLastActionLongPress = false;
			mListener.onActionPerformed(v, action);
		}
		// the touch is consumed here, so the pressed state is updated manually
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setPressed(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setPressed(false);
		}

		// Returning true for the down event keeps the rest of the gesture, including up and
		// cancel, coming to this listener.
		return true;
	}

	private GestureDetector getGestureDetector(final Context context) {
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(@NonNull final MotionEvent event) {
				// The release thread started in onSingleTapUp checks this flag after its delay, so
				// SINGLE_TAP_RELEASED only follows a tap that was confirmed as single before the
				// delay ran out.
				mIsLastActionSingleTap = true;

				ViewActionEnum action = ViewActionEnum.SINGLE_TAP;
				if (mActions.contains(action)) {
					mListener.onActionPerformed(mView, action);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(@NonNull final MotionEvent event) {
				ViewActionEnum action = ViewActionEnum.SINGLE_TAP_RELEASED;
				final boolean isReleaseActive = mActions.contains(action);
				if (isReleaseActive) {
					// A worker thread waits out the delay, then posts the release to the UI thread.
					new SingleTapReleaseThread().start();
				} else {
					// With no release action requested, the flag is reset so nothing stale remains
					// for a later thread.
					mIsLastActionSingleTap = false;
				}
				return isReleaseActive;
			}

			@Override
			public boolean onDoubleTapEvent(@NonNull final MotionEvent event) {
				ViewActionEnum action;
				// onDoubleTapEvent also receives moves during the second tap; only its down and up
				// are mapped to actions.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					action = ViewActionEnum.DOUBLE_TAP;
					if (mActions.contains(action)) {
						mListener.onActionPerformed(mView, action);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					action = ViewActionEnum.DOUBLE_TAP_RELEASED;
					if (mActions.contains(action)) {
						mListener.onActionPerformed(mView, action);
					}
				}
				return true;
			}

			@Override
			public void onLongPress(@NonNull final MotionEvent event) {
				super.onLongPress(event);
				ViewActionEnum action = ViewActionEnum.HOLD;
				if (mActions.contains(action)) {
					mListener.onActionPerformed(mView, action);
				}
				// Set even when HOLD itself is not requested, so HOLD_RELEASED can be used on its
				// own.
				mIsLastActionLongPress = true;
			}
		});
	}

	/**
	 * Actions are kept in a set, so adding one twice has no effect. build passes this same set
	 * instance to the detector, so adding actions to the builder after build also changes what the
	 * detector reports.
	 */
	public static class ViewActionBuilder {

		private final ViewActionListener mActionListener;
		private final Set<ViewActionEnum> mActions = new HashSet<>();

		public ViewActionBuilder(final ViewActionListener actionListener) {
			mActionListener = actionListener;
		}

		public ViewActionBuilder addSingleTap() {
			mActions.add(ViewActionEnum.SINGLE_TAP);
			return this;
		}

		public ViewActionBuilder addSingleTapReleased() {
			mActions.add(ViewActionEnum.SINGLE_TAP_RELEASED);
			return this;
		}

		public ViewActionBuilder addDoubleTap() {
			mActions.add(ViewActionEnum.DOUBLE_TAP);
			return this;
		}

		public ViewActionBuilder addDoubleTapReleased() {
			mActions.add(ViewActionEnum.DOUBLE_TAP_RELEASED);
			return this;
		}

		public ViewActionBuilder addHold() {
			mActions.add(ViewActionEnum.HOLD);
			return this;
		}

		public ViewActionBuilder addHoldReleased() {
			mActions.add(ViewActionEnum.HOLD_RELEASED);
			return this;
		}

		public Set<ViewActionEnum> getActions() {
			return mActions;
		}

		public ViewActionListener getActionListener() {
			return mActionListener;
		}

		public ViewActionDetector build() {
			return new ViewActionDetector(mActions, mActionListener);
		}
	}

	/**
	 * Started on each tap up when SINGLE_TAP_RELEASED is requested. After sleeping, it reports the
	 * release only if onSingleTapConfirmed has set the flag by then, and it uses View.post so the
	 * listener runs on the UI thread. A double tap never sets the flag, so it produces no single
	 * release.
	 */
	private class SingleTapReleaseThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(SINGLE_TAP_RELEASE_DELAY);
				if (mIsLastActionSingleTap) {
					final ViewActionEnum action = ViewActionEnum.SINGLE_TAP_RELEASED;
					mIsLastActionSingleTap = false;
					mView.post(() -> mListener.onActionPerformed(mView, action));
				}
			} catch (final InterruptedException e) {
				LutLog.d(LOGGER_TAG, e.getMessage());
			} finally {
				// Cleared in every outcome, including interruption, so the next tap starts with
				// the flag false.
				mIsLastActionSingleTap = false;
			}
		}
	}
}
