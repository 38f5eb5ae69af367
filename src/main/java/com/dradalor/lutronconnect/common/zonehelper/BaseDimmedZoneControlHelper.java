/*
 * Drives one dimmed zone's control row: it binds labels and raise/lower buttons to views, sends
 * the user's level changes through a ZoneControlStrategy, and shows incoming levels as text. A tap
 * steps the level by one from mZoneLevelValue, while a long press starts a continuous raise or
 * lower that the touch listener stops on release, cancel, or a finger move off the button. In demo
 * mode, or when shouldSendProcCommands() is false, the long press drives DemoSlowRaiseLowerHelper
 * instead of the strategy. Level updates travel two ways: messages reach the strategy through
 * ZoneUpdateHandler, and in-range levels pass through mZoneLevelIgnoreUpdatesHelper to its
 * observers. init must run before configureUIForZone, because the listeners use the views it looks
 * up.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.enums.AnalyticsActionEnum;
import com.dradalor.lutronconnect.common.zonehelper.demo.DemoSlowRaiseLowerHelper;
import com.dradalor.lutronconnect.common.zonehelper.strategy.ZoneControlStrategy;
import com.dradalor.lutronconnect.model.Zone;

/**
 * Base class for common dimmed zone control.
 */
public abstract class BaseDimmedZoneControlHelper extends ZoneLevelControlHelper {

	protected static final String LOGGER_TAG = BaseDimmedZoneControlHelper.class
			.getSimpleName();

	protected TextView zoneLabel;
	protected TextView roomLabel;

	ImageButton mRaiseButton;
	ImageButton mLowerButton;

	public boolean isTweaking = false;

	private DemoSlowRaiseLowerHelper mDemoSlowRaiseLowerHelper;

	/**
	 * Each helper owns its own handler, and the handler holds this instance as its target.
	 */
	final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);
	final ZoneControlStrategy mZoneControlStrategy;

	private static class ZoneUpdateHandler extends
			DradalorHandler<BaseDimmedZoneControlHelper> {
		/**
		 * Holds the helper through DradalorHandler so a queued message does not keep it alive, and
		 * drops the message if the helper is already gone.
		 */
		ZoneUpdateHandler(BaseDimmedZoneControlHelper target) {
			super(target);
		}

		@Override
		public void handleMsg(Message msg) {
			BaseDimmedZoneControlHelper target = getTarget();
			if (target != null) {
				// The strategy parses the message and updates this helper; nothing is done here
				// when the helper has already been collected.
				target.mZoneControlStrategy.handleZoneUpdate(target, msg);
			}
		}
	}

	BaseDimmedZoneControlHelper(final Zone zone,
			final ZoneControlStrategy strategy) {
		mZone = zone;
		mZoneControlStrategy = strategy;
	}

	@Override
	public void init(View v) {
		// -1 marks that no level has been seen yet; seek bar changes and observer updates replace
		// it with a real level.
		mZoneLevelValue = -1;
		mView = v;
		mContext = mView.getContext();
		mRaiseButton = (ImageButton) v
				.findViewById(R.id.dimmed_zonecontrol_raise_button);
		mLowerButton = (ImageButton) v
				.findViewById(R.id.dimmed_zonecontrol_lower_button);
		zoneLabel = (TextView) v.findViewById(R.id.zone_name_text);
		roomLabel = (TextView) v.findViewById(R.id.zone_area_name_text);
	}

	@Override
	public int getIntegrationId() {
		return mZone.getIntegrationId();
	}

	@Override
	public Zone getZone() {
		return mZone;
	}

	private void updateZoneLevelText(int level) {
		if (shouldShowZoneLevelText()) {
			AppLog.d(LOGGER_TAG, "updateZoneLevel: level - " + level);
			// Example: a level of 0 or below shows the "off" string, 100 or above shows "on", and
			// 42 shows "42%". Nothing is posted when shouldShowZoneLevelText() is false.
			if (level <= 0) {
				postZoneLevelTextUpdate(R.string.off);
			} else if (level >= 100) {
				postZoneLevelTextUpdate(R.string.on);
			} else {
				postZoneLevelTextUpdate(level + "%");
			}
		}
	}

	@Override
	public void configureUIForZone(final Zone zone) {
		// The superclass setup runs first, then the labels; roomLabel expects zone.getParent() to
		// be non-null.
		super.configureUIForZone(zone);
		if (zoneLabel != null) {
			zoneLabel.setText(zone.getName());
		}
		if (roomLabel != null) {
			roomLabel.setText(zone.getParent().getName());
		}
		initializeZoneMonitoring();

		if (mRaiseButton != null) {
			mRaiseButton.setTag(zone);
			mRaiseButton.setOnClickListener(v -> {
				// The pre-increment changes mZoneLevelValue before the command is sent, so the
				// local value runs ahead of any confirmation. For example, at 40 a tap sends 41
				// and stores 41 right away.
				if (!ZoneControlLevelHelper.isLevelAtUpperBound(mZoneLevelValue)) {
					mZoneControlStrategy.goToLevel(this, ++mZoneLevelValue);
					AnalyticsHelper.getInstance().lightChanged(mContext,
							AnalyticsActionEnum.RAISE, mZone.getOutputType());
					onBrightnessChangedByUser();
				}
			});
			// During a continuous ramp the text is faded to alpha 100 of 255 and the slider is
			// disabled. Returning true consumes the long press, so Android does not also fire the
			// click listener, which would add a one-step change.
			mRaiseButton.setOnLongClickListener(view -> {
				if (zoneLevelText != null) {
					zoneLevelText.setTextColor(zoneLevelText.getTextColors()
							.withAlpha(100));
				}
				if (mZoneLevelSlider != null) {
					mZoneLevelSlider.setEnabled(false);
				}

				// This must match the branch in the touch listener, so that the stop call reaches
				// the same path that started the ramp.
				if (ApplicationModeHelper.isDemoMode()
						|| !shouldSendProcCommands()) {
					if (mDemoSlowRaiseLowerHelper != null){
						mDemoSlowRaiseLowerHelper.slowIncrease();
					}

				} else {
					mZoneControlStrategy.raise(BaseDimmedZoneControlHelper.this);
				}
				AnalyticsHelper.getInstance().lightChanged(mContext,
						AnalyticsActionEnum.RAISE, mZone.getOutputType());
				onBrightnessChangedByUser();
				return true;
			});
			// The listener always returns false, so the button's own click and long-click
			// detection still receive every event.
			mRaiseButton.setOnTouchListener((v, event) -> {
				switch (event.getAction()) {
					// A move that stays inside the button changes nothing. A move outside it falls
					// through to the release handling and ends the ramp.
					case MotionEvent.ACTION_MOVE:
						if (GUIHelper.wasEventInView(event, v)) {
							return false;
						}
						// moved outside the button: treat as release
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (zoneLevelText != null) {
							zoneLevelText.setTextColor(zoneLevelText.getTextColors()
									.withAlpha(255));
						}
						if (mZoneLevelSlider != null) {
							mZoneLevelSlider.setEnabled(true);
						}

						if (ApplicationModeHelper.isDemoMode()
								|| !shouldSendProcCommands()) {
							if (mDemoSlowRaiseLowerHelper != null){
								mDemoSlowRaiseLowerHelper.stopAutoChange();
							}

						} else {
							// Stops the continuous raise that the long press started through the
							// strategy.
							mZoneControlStrategy
									.stop(BaseDimmedZoneControlHelper.this);
						}
						AnalyticsHelper.getInstance().lightChanged(mContext,
								AnalyticsActionEnum.RAISE, mZone.getOutputType());
						onBrightnessChangedByUser();
						break;
					// Other actions, such as the initial press, only record analytics.
					default:
						AnalyticsHelper.getInstance().lightChanged(mContext,
								AnalyticsActionEnum.RAISE, mZone.getOutputType());
						onBrightnessChangedByUser();
						break;
				}
				return false;
			});
		}
		if (mLowerButton != null) {
			mLowerButton.setTag(zone);
			mLowerButton.setOnClickListener(v -> {
				// This mirrors the raise tap: at 40 a tap sends 39 and stores 39, unless the lower
				// bound check blocks it.
				if (!ZoneControlLevelHelper.isLevelAtLowerBound(mZoneLevelValue)) {
					mZoneControlStrategy.goToLevel(this, --mZoneLevelValue);
					AnalyticsHelper.getInstance().lightChanged(mContext,
							AnalyticsActionEnum.LOWER, mZone.getOutputType());
					onBrightnessChangedByUser();
				}
			});
			// This mirrors the raise long press: it fades the text, locks the slider, and starts a
			// continuous lower.
			mLowerButton.setOnLongClickListener(view -> {
				if (zoneLevelText != null) {
					zoneLevelText.setTextColor(zoneLevelText.getTextColors()
							.withAlpha(100));
				}

				if (mZoneLevelSlider != null) {
					mZoneLevelSlider.setEnabled(false);
				}

				if (ApplicationModeHelper.isDemoMode()
						|| !shouldSendProcCommands()) {
					if (mDemoSlowRaiseLowerHelper != null){
						mDemoSlowRaiseLowerHelper.slowDecrease();
					}
				} else {
					mZoneControlStrategy.lower(BaseDimmedZoneControlHelper.this);
				}
				AnalyticsHelper.getInstance().lightChanged(mContext,
						AnalyticsActionEnum.LOWER, mZone.getOutputType());
				onBrightnessChangedByUser();
				return true;
			});
			// Works the same way as the raise touch listener, except that analytics record LOWER.
			mLowerButton.setOnTouchListener((v, event) -> {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						if (GUIHelper.wasEventInView(event, v)) {
							return false;
						}
						// moved outside the button: treat as release
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (zoneLevelText != null) {
							zoneLevelText.setTextColor(zoneLevelText.getTextColors()
									.withAlpha(255));
						}

						if (mZoneLevelSlider != null) {
							mZoneLevelSlider.setEnabled(true);
						}

						if (ApplicationModeHelper.isDemoMode()
								|| !shouldSendProcCommands()) {
							if (mDemoSlowRaiseLowerHelper != null){
								mDemoSlowRaiseLowerHelper.stopAutoChange();
							}
						} else {
							mZoneControlStrategy
									.stop(BaseDimmedZoneControlHelper.this);
						}
						AnalyticsHelper.getInstance().lightChanged(mContext,
								AnalyticsActionEnum.LOWER, mZone.getOutputType());
						onBrightnessChangedByUser();
						break;
					default:
						AnalyticsHelper.getInstance().lightChanged(mContext,
								AnalyticsActionEnum.LOWER, mZone.getOutputType());
						onBrightnessChangedByUser();
						break;
				}
				return false;
			});
		}

		if (mZoneLevelSlider != null) {
			mZoneLevelSlider.setTag(zone);
			// The demo helper stays null unless demo mode is on and a slider exists; when it is
			// null, the demo branches above skip the slow change.
			if (ApplicationModeHelper.isDemoMode()) {
				mDemoSlowRaiseLowerHelper = new DemoSlowRaiseLowerHelper(mZoneLevelSlider);
			}
		}
	}

	@Override
	public void updateZoneLevel(final int level) {
		// Out-of-bounds levels are dropped. In-range ones go to the ignore-updates helper, whose
		// observers, such as the one DimmedZoneControlHelper registers, apply them.
		if (ZoneControlLevelHelper.isLevelInBounds(level)) {
			mZoneLevelIgnoreUpdatesHelper.update(level);
		}
	}

	@Override
	protected void onZoneLevelSeekBarChanged(final int level) {
		// Keeping the field in step with the slider means that raise and lower taps step from the
		// level shown.
		this.mZoneLevelValue = level;
		updateZoneLevelText(level);
	}

	@Override
	public void queryZoneLevel() {
		mZoneControlStrategy.zoneLevelQuery(this);
	}

	void handleOnButtonAction() {
		// The On and Off actions jump to the ends of the range through the strategy rather than
		// stepping.
		mZoneControlStrategy.goToMax(this);
		AnalyticsHelper.getInstance().lightChanged(mContext,
				AnalyticsActionEnum.ON, mZone.getOutputType());
	}

	void handleOffButtonAction() {
		mZoneControlStrategy.goToMin(this);
		AnalyticsHelper.getInstance().lightChanged(mContext,
				AnalyticsActionEnum.OFF, mZone.getOutputType());
	}

	@Override
	public boolean shouldSendProcCommands() {
		return true;
	}
}
