/*
 * Drives a venetian blind control view on two axes: lift, shown on the slider and on the raise,
 * lower, open and close buttons, and tilt, on the four tilt buttons. Every command the user
 * triggers goes to a VenetianZoneControlStrategy, chosen in the constructor by whether the zone is
 * a ShadeGroup. Device reports arrive through zoneUpdateReceived, are queued on a Handler and
 * handed back to the strategy's handleZoneUpdate. Lift levels set through updateZoneLevel reach
 * the slider and text through the ignore-updates helper's observer, while tilt is set through
 * updateVenetianTilt. Callers run init with the view before configureUIForZone, which binds the
 * listeners and starts zone monitoring, and deinit detaches the slider observer.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.enums.AnalyticsActionEnum;
import com.dradalor.lutronconnect.common.zonehelper.demo.DemoSlowRaiseLowerHelper;
import com.dradalor.lutronconnect.common.zonehelper.gotolevel.ZoneGoToLevelConfigurator;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSVenetianGroupZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSVenetianZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.VenetianZoneControlStrategy;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.Hashtable;

public class VenetianZoneControlHelper extends ZoneLevelControlHelper {

private static final String LOGGER_TAG = VenetianZoneControlHelper.class.getSimpleName();

private ImageButton openButton;
private ImageButton closeButton;
private ImageButton raiseButton;
private ImageButton lowerButton;
private ImageButton tiltOpenButton;
private ImageButton tiltCloseButton;
private ImageButton tiltRaiseButton;
private ImageButton tiltLowerButton;
private DemoSlowRaiseLowerHelper mDemoSlowRaiseLowerHelper;
protected TextView zoneLabel;
protected TextView roomLabel;
/**
 * Last known tilt and lift percentages; they stay -1 until a value is set, and updateZoneLevelText
 * renders -1 as the closed string.
 */
protected int mVenetianTilt = -1;
protected int mVenetianLift = -1;
/**
 * Set by any of the four long-click listeners and cleared on release; the touch listeners send a
 * stop only when it is set, so a plain tap never sends one. One flag serves every held button.
 */
private boolean mIsLongPressed = false;
/**
 * Extra upper cap, checked only by the tilt raise tap on top of the shared bound check.
 */
protected int TILT_MAX = 100;
/**
 * Runs the demo tilt animation; the no-argument Handler binds to the looper of the thread that
 * builds this helper, so the animation steps run on that thread.
 */
private final Handler tiltHandler = new Handler();
/**
 * AutoChangeTiltLevel reads this after each step; setting it ends the reposting chain.
 */
private boolean stopAnimation;
private VenetianZoneControlStrategy<VenetianZoneControlHelper> mZoneControlStrategy;
/**
 * Moves level strings from zoneUpdateReceived onto this handler's thread before the strategy
 * handles them.
 */
private final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);
private static class ZoneUpdateHandler extends DradalorHandler<VenetianZoneControlHelper> {
    ZoneUpdateHandler(VenetianZoneControlHelper venetianZoneControlHelper) {
        super(venetianZoneControlHelper);
    }

    @Override
    public void handleMsg(Message msg) {
        // Passes the message, whose obj is the level string queued by zoneUpdateReceived, to the
        // strategy together with this helper.
        this.getTarget().mZoneControlStrategy.handleZoneUpdate(this.getTarget(), msg);
    }
}

public VenetianZoneControlHelper(final Zone zone,
                                 final VenetianZoneControlStrategy<VenetianZoneControlHelper> venetianZoneControlStrategy) {
    mZone = zone;
    mZoneControlStrategy = venetianZoneControlStrategy;
}
/**
 * Uses the group strategy for a ShadeGroup and the single-zone strategy otherwise; the casts throw
 * ClassCastException if StrategyStore returns another type for that key.
 */
public VenetianZoneControlHelper(final Zone zone) {
    this(zone,
            zone instanceof ShadeGroup
                    ? (QSVenetianGroupZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.VENETIAN_GROUP_CONTROL)
                    : (QSVenetianZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.VENETIAN_ZONE_CONTROL));
}

@SuppressWarnings("Lambda")
@Override
public void init(final View v) {
    mView = v;
    mContext = mView.getContext();
    // Resets the cached level so nothing from an earlier binding carries over into this view.
    mZoneLevelValue = -1;

    // Any of these views can be missing from a given layout, so each is null-checked before use
    // here and in configureUIForZone.
    openButton = v.findViewById(R.id.venetian_zonecontrol_open_button);
    closeButton = v.findViewById(R.id.venetian_zonecontrol_close_button);
    raiseButton = v.findViewById(R.id.venetian_zonecontrol_raise_button);
    lowerButton = v.findViewById(R.id.venetian_zonecontrol_lower_button);

    zoneLevelText = v.findViewById(R.id.zone_level_text);
    zoneLabel = v.findViewById(R.id.zone_name_text);
    roomLabel = v.findViewById(R.id.zone_area_name_text);

    mZoneLevelSlider = v.findViewById(R.id.zonecontrol_seekbar);

    tiltOpenButton = v.findViewById(R.id.venetian_zonecontrol_tilt_open);
    tiltRaiseButton = v.findViewById(R.id.venetian_zonecontrol_tilt_raise);
    tiltLowerButton = v.findViewById(R.id.venetian_zonecontrol_tilt_lower);
    tiltCloseButton = v.findViewById(R.id.venetian_zonecontrol_tilt_close);
    mTvLowBattery = v.findViewById(R.id.tv_low_battery);

    //configure buttons and listeners
    //main controls:
    if(openButton != null && closeButton != null) {
        ViewUtils.configureImageButtonWithIconInCircle(mContext, openButton, R.drawable.control_button_shades_open);
        ViewUtils.configureImageButtonWithIconInCircle(mContext, closeButton, R.drawable.control_button_shades_closed);
    }
    if(raiseButton != null && lowerButton != null) {
        ViewUtils.configureImageButtonWithIconInCircle(mContext, raiseButton, R.drawable.control_button_raise);
        ViewUtils.configureImageButtonWithIconInCircle(mContext, lowerButton, R.drawable.control_button_lower);
    }
    //tilt controls:
    if(tiltOpenButton != null && tiltCloseButton != null) {
        ViewUtils.configureImageButtonWithIconInCircle(mContext, tiltOpenButton, R.drawable.control_button_shade_tilt_open);
        ViewUtils.configureImageButtonWithIconInCircle(mContext, tiltCloseButton, R.drawable.control_button_shades_tilt_closed);
    }
    if(tiltRaiseButton != null && tiltLowerButton != null) {
        ViewUtils.configureImageButtonWithIconInCircle(mContext, tiltRaiseButton, R.drawable.control_button_shades_tilt_raise);
        ViewUtils.configureImageButtonWithIconInCircle(mContext, tiltLowerButton, R.drawable.control_button_shades_tilt_lower);
    }

    // when in demo mode, use a slow raise lower helper
    if (mZoneLevelSlider != null) {
        // The demo helper is created only when a slider exists and demo mode is on at this moment;
        // the long-press handlers later check it for null.
        if (ApplicationModeHelper.isDemoMode()) {
            mDemoSlowRaiseLowerHelper = new DemoSlowRaiseLowerHelper(mZoneLevelSlider);
        }
        setSeekBarChangeListener(mZoneLevelSlider);
    }

    // Observer for the levels the helper publishes, such as those from updateZoneLevel. It moves
    // the slider only when its position differs, re-enables the slider in case a long press left
    // it disabled, then recomputes lift and text through onZoneLevelSeekBarChanged.
    mZoneLevelIgnoreUpdatesHelper.addObserver(val -> {
        if (mZoneLevelSlider != null && mZoneLevelSlider.getProgress() != val.intValue()) {
            mZoneLevelSlider.setEnabled(true);
            mZoneLevelSlider.setProgress(val.intValue());
        }
        onZoneLevelSeekBarChanged(val);
    });
}

private void setSeekBarChangeListener(final SeekBar seekBar) {
    // The analytics wrapper is used only outside demo mode and when shouldSendProcCommands is
    // true, which this class always returns. The chosen listener, this helper, the strategy and
    // 500L go to ZoneGoToLevelConfigurator, and its result becomes the slider's listener.
    seekBar.setOnSeekBarChangeListener(ZoneGoToLevelConfigurator.getGoToLevelObservableSeekBarChangeListener(
            !ApplicationModeHelper.isDemoMode() && shouldSendProcCommands() ?
                    new ZoneAnalyticSeekBarChangeListener(mZone, mZoneLevelSeekBarChangeListener) :
                    mZoneLevelSeekBarChangeListener,
                                                                                               this,
                                                                                               mZoneControlStrategy,
                                                                                               500L));
}

@Override
public int getIntegrationId() {
    return mZone.getIntegrationId();
}

@Override
public Zone getZone() {
    return mZone;
}

@SuppressWarnings("Lambda")
@Override
public void configureUIForZone(final Zone zone) {
    super.configureUIForZone(zone);

    if(zoneLabel != null) {
        zoneLabel.setText(zone.getName());
    }
    if(roomLabel != null) {
        // Assumes the zone has a parent whenever the room label exists.
        roomLabel.setText(zone.getParent().getName());
    }
    if (zoneLevelText != null) {
       // Groups without slider support show no percentage; INVISIBLE keeps the text's layout
       // space, unlike the GONE used for the slider further down.
       if (zone instanceof ShadeGroup && !CompatibilityManager.isShadeGroupSlidersSupported()) {
           zoneLevelText.setVisibility(View.INVISIBLE);
       }
    }
    if(openButton != null) {
        openButton.setTag(zone);
        // Open and close send the strategy's max and min targets, log analytics and call the
        // user-change hook, which is empty in this class.
        openButton.setOnClickListener(v -> {
            mZoneControlStrategy.goToMax(this);
            AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.OPEN);
            onBrightnessChangedByUser();
        });
    }

    if(closeButton != null) {
        closeButton.setTag(zone);
        closeButton.setOnClickListener(v -> {
            mZoneControlStrategy.goToMin(this);
            AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.CLOSE);
            onBrightnessChangedByUser();
        });
    }

    if(raiseButton != null) {
        raiseButton.setTag(zone);

        raiseButton.setOnClickListener(v -> {
            // With slider support, a tap moves lift one step past the cached value. The
            // pre-increment changes mVenetianLift before any device report arrives, so repeated
            // taps send 45, 46, 47 in turn. Without slider support, raise and stop are sent back
            // to back.
            if (CompatibilityManager.isShadeGroupSlidersSupported()) {
                if (!ZoneControlLevelHelper.isLevelAtUpperBound(mVenetianLift)) {
                    mZoneControlStrategy.goToLevel(this, ++mVenetianLift);
                }
            } else {
                mZoneControlStrategy.raise(this);
                mZoneControlStrategy.stop(this);
            }
            AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
            onBrightnessChangedByUser();
        });

        // Holding starts continuous movement: the level text is dimmed to alpha 100 and the slider
        // is disabled until release. The demo helper animates only when it exists and demo mode or
        // the no-command path applies; otherwise the strategy's raise is sent, even in demo mode
        // if no helper was built.
        raiseButton.setOnLongClickListener(v -> {
            if (zoneLevelText != null) {
                zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
            }
            // disable slider for the duration of the long click
            if (mZoneLevelSlider != null) {
                mZoneLevelSlider.setEnabled(false);
            }
            if (mDemoSlowRaiseLowerHelper != null && (ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands())) {
                mDemoSlowRaiseLowerHelper.slowIncrease();
            }
            else {
                mZoneControlStrategy.raise(this);
            }
            mIsLongPressed = true;
            AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
            onBrightnessChangedByUser();
            return true;
        });

        // Returns false throughout so the button still receives the events that produce its click
        // and long click. A move that leaves the button falls through to the release case, so
        // dragging off ends the hold the same way lifting the finger does.
        raiseButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (GUIHelper.wasEventInView(event, v)) {
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                    }
                    if (mZoneLevelSlider != null) {
                        mZoneLevelSlider.setEnabled(true);
                    }
                    // The stop goes only to the path that started the hold, demo helper or
                    // strategy, and only after a long press.
                    if (mIsLongPressed) {
                        if (ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands()) {
                            if (mDemoSlowRaiseLowerHelper != null) {
                                mDemoSlowRaiseLowerHelper.stopAutoChange();
                            }
                        }
                        else {
                            mZoneControlStrategy.stop(this);
                        }
                    }
                    mIsLongPressed = false;
                    AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
                    onBrightnessChangedByUser();
                    return false;
                // Other actions, ACTION_DOWN included, also log a RAISE event, so a single tap can
                // record several.
                default:
                    AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
                    onBrightnessChangedByUser();
                    return false;
            }
        });
    }

    if(lowerButton != null) {
        lowerButton.setTag(zone);

        // Mirrors the raise tap: one step down from the cached lift when sliders are supported,
        // otherwise lower followed at once by stop.
        lowerButton.setOnClickListener(v -> {
            if (CompatibilityManager.isShadeGroupSlidersSupported()) {
                if (!ZoneControlLevelHelper.isLevelAtLowerBound(mVenetianLift)) {
                    mZoneControlStrategy.goToLevel(this, --mVenetianLift);
                }
            } else {
                mZoneControlStrategy.lower(this);
                mZoneControlStrategy.stop(this);
            }
            AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
            onBrightnessChangedByUser();
        });

        // Unlike the raise long press, demo mode without a helper sends nothing here instead of
        // falling back to the strategy.
        lowerButton.setOnLongClickListener(v -> {
            if (zoneLevelText != null) {
                zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
            }
            // disable slider for the duration of the long click
            if (mZoneLevelSlider != null) {
                mZoneLevelSlider.setEnabled(false);
            }
            if (ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands()) {
                if (mDemoSlowRaiseLowerHelper != null) {
                    mDemoSlowRaiseLowerHelper.slowDecrease();
                }
            }
            else {
                mZoneControlStrategy.lower(this);
            }
            mIsLongPressed = true;
            AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
            onBrightnessChangedByUser();
            return true;
        });

        // Same release handling as the raise button, logging LOWER instead.
        lowerButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (GUIHelper.wasEventInView(event, v)) {
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                    }
                    if (mZoneLevelSlider != null) {
                        mZoneLevelSlider.setEnabled(true);
                    }
                    if (mIsLongPressed) {
                        if (ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands()) {
                            if (mDemoSlowRaiseLowerHelper != null) {
                                mDemoSlowRaiseLowerHelper.stopAutoChange();
                            }
                        }
                        else {
                            mZoneControlStrategy.stop(this);
                        }
                    }
                    mIsLongPressed = false;
                    AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
                    onBrightnessChangedByUser();
                    return false;
                default:
                    AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
                    onBrightnessChangedByUser();
                    return false;
            }
        });
    }

    if(tiltOpenButton != null) {
        tiltOpenButton.setTag(zone);
        // Tilt open and close taps go straight to the strategy, with no analytics and no hook
        // call.
        tiltOpenButton.setOnClickListener(v -> mZoneControlStrategy.openTilt(this));
    }
    if(tiltCloseButton != null) {
        tiltCloseButton.setTag(zone);
        tiltCloseButton.setOnClickListener(v -> mZoneControlStrategy.closeTilt(this));
    }
    if(tiltRaiseButton != null) {
        tiltRaiseButton.setTag(zone);
        tiltRaiseButton.setOnClickListener(v -> {
            if (CompatibilityManager.isShadeGroupSlidersSupported()) {
                // Besides the shared bound check, tilt must be below TILT_MAX: from 99 a tap sends
                // 100, and at 100 nothing is sent.
                if (!ZoneControlLevelHelper.isLevelAtUpperBound(mVenetianTilt) && mVenetianTilt < TILT_MAX) {
                    mZoneControlStrategy.goToLevelTilt(this, ++mVenetianTilt);
                }
            } else {
                mZoneControlStrategy.raiseTilt(this);
                mZoneControlStrategy.stopTilt(this);
            }
        });

        // Holding dims and disables the level text rather than the slider. In demo or no-command
        // mode the tilt is animated locally, one step every 75 ms; otherwise the strategy's
        // continuous raiseTilt is sent.
        tiltRaiseButton.setOnLongClickListener(v -> {
            if (zoneLevelText != null) {
                zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                zoneLevelText.setEnabled(false);
            }
            if (ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands()) {
                startTiltAutoChange(1);
            }
            else {
                mZoneControlStrategy.raiseTilt(this);
            }
            mIsLongPressed = true;
            return true;
        });

        // There is no default case, so ACTION_DOWN and other actions return false without logging.
        // Moving off the button falls through and ends the hold.
        tiltRaiseButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (GUIHelper.wasEventInView(event, v)) {
                        return false;
                    }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                        zoneLevelText.setEnabled(true);
                    }
                    if (mIsLongPressed) {
                        if (ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands()) {
                            // Ends the local animation; a step already posted still runs once but
                            // does not repost.
                            stop();
                        }
                        else {
                            mZoneControlStrategy.stopTilt(this);
                        }
                    }
                    mIsLongPressed = false;
                    return false;
            }
            return false;
        });
    }
    if(tiltLowerButton != null) {
        tiltLowerButton.setTag(zone);
        // Tilt lower checks only the shared lower bound and has no counterpart to TILT_MAX.
        tiltLowerButton.setOnClickListener(v -> {
            if (CompatibilityManager.isShadeGroupSlidersSupported()) {
                if (!ZoneControlLevelHelper.isLevelAtLowerBound(mVenetianTilt)) {
                    mZoneControlStrategy.goToLevelTilt(this, --mVenetianTilt);
                }
            } else {
                mZoneControlStrategy.lowerTilt(this);
                mZoneControlStrategy.stopTilt(this);
            }
        });

        tiltLowerButton.setOnLongClickListener(v -> {
            if (zoneLevelText != null) {
                zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                zoneLevelText.setEnabled(false);
            }
            if (ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands()) {
                // Negative direction: each step subtracts one, so holding for about 750 ms from 60
                // gives 11 steps and reaches roughly 49.
                startTiltAutoChange(-1);
            }
            else {
                mZoneControlStrategy.lowerTilt(this);
            }
            mIsLongPressed = true;
            return true;
        });

        tiltLowerButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (GUIHelper.wasEventInView(event, v)) {
                        return false;
                    }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (zoneLevelText != null) {
                        zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                        zoneLevelText.setEnabled(true);
                    }
                    if (mIsLongPressed) {
                        if (ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands()) {
                            stop();
                        }
                        else {
                            mZoneControlStrategy.stopTilt(this);
                        }
                    }
                    mIsLongPressed = false;
                    return false;
            }
            return false;
        });
    }
    if (mZoneLevelSlider != null) {
        // Groups without slider support hide the slider entirely; otherwise it is tagged with the
        // zone like the buttons.
        if (zone instanceof ShadeGroup && !CompatibilityManager.isShadeGroupSlidersSupported()) {
            mZoneLevelSlider.setVisibility(View.GONE);
        } else {
            mZoneLevelSlider.setTag(zone);
        }
    }
    // Started last, once every listener is bound.
    initializeZoneMonitoring();
}
/**
 * Joins the lift text and the tilt text with " | ". Lift at or below 0, including the initial -1,
 * shows the closed string, lift at or above 100 shows the open string, and anything else shows a
 * percentage. Tilt at or below 0 and at or above 100 both show closed, exactly 50 shows open, and
 * other values show a percentage. For example, lift 45 and tilt 50 give "45% | " plus the open
 * string.
 */
private void updateZoneLevelText() {
    if (shouldShowZoneLevelText()) {
        String liftText;
        if (mVenetianLift <= 0) {
            liftText = mView.getResources().getString(R.string.closed);
        } else if (mVenetianLift >= 100) {
            liftText = mView.getResources().getString(R.string.open);
        } else {
            liftText = mVenetianLift + "%";
        }
        String text = liftText + " | ";

        if (mVenetianTilt <= 0) {
            text += mView.getResources().getString(R.string.closed);
        }  else if (mVenetianTilt >= 100) {
            text += mView.getResources().getString(R.string.closed);
        } else if (mVenetianTilt == 50) {
            text += mView.getResources().getString(R.string.open);
        } else {
            text += mVenetianTilt + "%";
        }
        postZoneLevelTextUpdate(text);
    }
}

/**
 * Out-of-bounds values are dropped without changing the cached tilt, so the demo animation stops
 * moving at the bound while its loop keeps running until stop.
 */
public void updateVenetianTilt(final int tilt) {
    if (ZoneControlLevelHelper.isLevelInBounds(tilt)) {
        mVenetianTilt = tilt;
        updateZoneLevelText();
    }
}

private int getVenetianTilt() {
    return mVenetianTilt;
}

@Override
public void updateZoneLevel(final int level) {
    // Out-of-bounds levels are dropped; in-bounds levels go to the ignore-updates helper, whose
    // observer from init updates the slider and the text.
    if (ZoneControlLevelHelper.isLevelInBounds(level)) {
        AppLog.d(LOGGER_TAG, "updateZoneLevel: level - " + level);
        mZoneLevelIgnoreUpdatesHelper.update(level);
    }
}

@Override
public boolean shouldSendProcCommands() {
    // Always true here, which sends long presses to the strategy outside demo mode; an override
    // returning false uses the local demo paths instead.
    return true;
}

/**
 * Each run is one animation step: it adds direction to the current tilt and, unless stopAnimation
 * is set, reposts itself 75 ms later, about 13 steps per second.
 */
public class AutoChangeTiltLevel implements Runnable {
    private final int direction;

    AutoChangeTiltLevel(final int dir) {
        direction = dir;
    }

    @Override
    public void run() {
        updateVenetianTilt(direction + getVenetianTilt());
        if (!stopAnimation) {
            tiltHandler.postDelayed(this, 75);
        }
    }
}

/**
 * Clears the stop flag before posting, so an earlier stop() does not end the new chain at once.
 */
private void startTiltAutoChange(final int direction) {
    stopAnimation = false;
    tiltHandler.post(new AutoChangeTiltLevel(direction));
}

private void stop() {
    stopAnimation = true;
}

@Override
protected void onZoneLevelSeekBarChanged(int progress) {
    // Slider moves and observer updates both land here, which keeps the cached lift used by the
    // step buttons equal to the displayed level.
    mVenetianLift = progress;
    mZoneLevelValue = progress;
    updateZoneLevelText();
}

@Override
public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
    // Only updates carrying this zone's integration id are handled, and an empty level string is
    // ignored.
    if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId())) {
        String zoneLevelString = updatedZones.get(mZone.getIntegrationId());

        if(zoneLevelString.equals("")) {
            return;
        }

        AppLog.d(LOGGER_TAG, "zoneUpdateReceived: received level - " + zoneLevelString);
        // Message.obtain takes a message from the platform pool; the string travels in obj to
        // ZoneUpdateHandler.
        Message zoneLevelMsg = Message.obtain();
        zoneLevelMsg.obj = zoneLevelString;
        mZoneUpdateHandler.sendMessage(zoneLevelMsg);
    }
}

@Override
public void queryZoneLevel() {
    mZoneControlStrategy.zoneLevelQuery(this);
}

@Override
public void deinit() {
    // Only the slider observer is removed; the button listeners set in configureUIForZone stay
    // attached.
    mZoneLevelIgnoreUpdatesHelper.deleteObservers();
}

@Override
protected void onBrightnessChangedByUser() {
    //place holder
}

/**
 * Affects only the tilt raise and lower buttons, and only when both exist; tilt open and close are
 * left as they are.
 */
protected void enableTiltButtons(boolean enabled) {
    if (tiltLowerButton != null && tiltRaiseButton != null) {
        if (enabled) {
            GUIHelper.enableButton(tiltLowerButton);
            GUIHelper.enableButton(tiltRaiseButton);
        } else {
            GUIHelper.disableButtons(tiltLowerButton, tiltRaiseButton);
        }
    }
}
}
