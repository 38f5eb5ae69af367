/*
 * Drives a shade control view with open, close, raise and lower buttons and a level slider.
 * Commands go through a zone strategy chosen in the constructor by whether the zone is a shade
 * group. init binds the views, sets the level to -1 and registers an observer on the level update
 * helper; configureUIForZone then attaches listeners and queries the level. Incoming level strings
 * are posted to the strategy through a handler, and in-range levels passed to updateZoneLevel
 * reach the slider and text through that observer. In demo mode, or when commands are not sent,
 * long presses animate the slider instead of commanding the shade.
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
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSShadeGroupZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSShadeZoneControlStrategy;
import com.dradalor.lutronconnect.common.zonehelper.strategy.ZoneControlStrategy;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.Hashtable;

public class ShadeZoneControlHelper extends ZoneLevelControlHelper {

    private static final String LOGGER_TAG = ShadeZoneControlHelper.class.getSimpleName();

    protected TextView zoneLabel;
    protected TextView roomLabel;

    /**
     * Any of these can be null when the layout lacks them, so each is checked before use.
     */
    private ImageButton openButton, closeButton, raiseButton, lowerButton;

    /**
     * Set by a raise long press so that the following release knows to send stop or end the demo
     * animation.
     */
    private boolean mIsLongPressed = false;

    private final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

    /**
     * Created only in demo mode when a slider exists; otherwise demo long presses change nothing.
     */
    private DemoSlowRaiseLowerHelper mDemoSlowRaiseLowerHelper;

    /**
     * Either the shade-group strategy or the single-shade strategy, fixed at construction.
     */
    private ZoneControlStrategy<ShadeZoneControlHelper> mZoneControlStrategy;

    private ShadeZoneControlHelper(Zone zone, ZoneControlStrategy<ShadeZoneControlHelper> shadeZoneControlStrategy) {
        mZone = zone;
        mZoneControlStrategy = shadeZoneControlStrategy;
    }

    public ShadeZoneControlHelper(Zone zone) {
        // A ShadeGroup gets the group strategy; any other zone gets the single-shade strategy.
        this(zone, (zone instanceof ShadeGroup) ? ((QSShadeGroupZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_GROUP_CONTROL)) : ((QSShadeZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.SHADE_ZONE_CONTROL)));
    }

    @Override
    public void configureUIForZone(Zone zone) {

        super.configureUIForZone(zone);

        if (zoneLabel != null) {
            zoneLabel.setText(zone.getName());
        }

        if (roomLabel != null) {
            roomLabel.setText(zone.getParent().getName());
        }
        // For shade groups without slider support the level text is made invisible but keeps its
        // space; the slider block below applies the same rule.
        if (zoneLevelText != null && zone instanceof ShadeGroup && !CompatibilityManager.isShadeGroupSlidersSupported()) {
            zoneLevelText.setVisibility(View.INVISIBLE);
        }
        if (openButton != null) {
            openButton.setTag(zone);
            // Open sends the strategy's maximum and close sends its minimum, with no level
            // bookkeeping here.
            openButton.setOnClickListener(v -> {
                mZoneControlStrategy.goToMax(this);
                AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.OPEN);
                onBrightnessChangedByUser();
            });
        }

        if (closeButton != null) {
            closeButton.setTag(zone);
            closeButton.setOnClickListener(v -> {
                mZoneControlStrategy.goToMin(this);
                AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.CLOSE);
                onBrightnessChangedByUser();
            });
        }

        if (raiseButton != null) {
            raiseButton.setTag(zone);
            raiseButton.setOnClickListener(v -> {

                // Because shouldSendProcCommands returns true in this class, the stepping branch
                // runs here only when shade-group sliders are supported.
                if (CompatibilityManager.isShadeGroupSlidersSupported() || !shouldSendProcCommands()) {
                    // Steps up one unit only from an in-range level that is not already at the
                    // top; for example 42 becomes 43.
                    if (ZoneControlLevelHelper.isLevelInBounds(mZoneLevelValue) && !ZoneControlLevelHelper.isLevelAtUpperBound(mZoneLevelValue)) {
                        // The pre-increment updates mZoneLevelValue before it is sent, so repeated
                        // taps keep counting up without waiting for feedback.
                        mZoneControlStrategy.goToLevel(ShadeZoneControlHelper.this, ++mZoneLevelValue);
                    }
                } else {
                    // Without slider support, a tap sends raise and then stop at once instead of a
                    // target level.
                    mZoneControlStrategy.raise(ShadeZoneControlHelper.this);
                    mZoneControlStrategy.stop(ShadeZoneControlHelper.this);
                }
                AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
                onBrightnessChangedByUser();
            });

            // Dims the level text and disables the slider while the shade moves, so the slider
            // cannot be dragged during the raise.
            raiseButton.setOnLongClickListener(v -> {
                if (zoneLevelText != null) {
                    zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                }
                if (mZoneLevelSlider != null) {
                    mZoneLevelSlider.setEnabled(false);
                }
                if (!ApplicationModeHelper.isDemoMode() && shouldSendProcCommands()) {
                    mZoneControlStrategy.raise(ShadeZoneControlHelper.this);
                } else {
                    if (mDemoSlowRaiseLowerHelper != null) {
                        mDemoSlowRaiseLowerHelper.slowIncrease();
                    }
                }
                mIsLongPressed = true;
                AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
                onBrightnessChangedByUser();
                // Returning true consumes the long press, so the click listener above does not
                // also fire on release.
                return true;
            });

            // Release and cancel undo the long-press dimming and re-enable the slider; stop is
            // sent only if a long press was recorded.
            raiseButton.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (zoneLevelText != null) {
                            zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                        }
                        if (mZoneLevelSlider != null) {
                            mZoneLevelSlider.setEnabled(true);
                        }
                        if (mIsLongPressed) {
                            if (!ApplicationModeHelper.isDemoMode() && shouldSendProcCommands()) {
                                mZoneControlStrategy.stop(this);
                            } else {
                                if (mDemoSlowRaiseLowerHelper != null) {
                                    mDemoSlowRaiseLowerHelper.stopAutoChange();
                                }
                            }
                        }
                        AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
                        onBrightnessChangedByUser();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging off the button ends the press like a release
                        if (!GUIHelper.wasEventInView(motionEvent, view)) {
                            if (zoneLevelText != null) {
                                zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                            }
                            if (mZoneLevelSlider != null) {
                                mZoneLevelSlider.setEnabled(true);
                            }
                            if (mIsLongPressed) {
                                if (!ApplicationModeHelper.isDemoMode() && shouldSendProcCommands()) {
                                    mZoneControlStrategy.stop(this);
                                } else {
                                    if (mDemoSlowRaiseLowerHelper != null) {
                                        mDemoSlowRaiseLowerHelper.stopAutoChange();
                                    }
                                }
                            }
                            AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
                            onBrightnessChangedByUser();
                        } else {
                            // Moves that stay inside the button are left to the view's normal
                            // handling and log no analytics.
                            return false;
                        }
                        break;
                    default:
                        AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
                        onBrightnessChangedByUser();
                        break;
                }
                // Returning false leaves the event to the button, which still needs it to detect
                // clicks and long presses.
                return false;
            });
        }

        if (lowerButton != null) {
            lowerButton.setTag(zone);
            lowerButton.setOnClickListener(v -> {
                if (CompatibilityManager.isShadeGroupSlidersSupported() || !shouldSendProcCommands()) {
                    // Steps down one unit unless already at the bottom; for example 43 becomes 42.
                    if (!ZoneControlLevelHelper.isLevelAtLowerBound(mZoneLevelValue)) {
                        mZoneControlStrategy.goToLevel(ShadeZoneControlHelper.this, --mZoneLevelValue);
                    }
                } else {
                    // Same raise-then-stop pattern as the raise button, in the lower direction.
                    mZoneControlStrategy.lower(ShadeZoneControlHelper.this);
                    mZoneControlStrategy.stop(ShadeZoneControlHelper.this);
                }
                AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
                onBrightnessChangedByUser();
            });

            // Unlike raise, this does not set mIsLongPressed; the lower touch listener stops on
            // every release anyway.
            lowerButton.setOnLongClickListener(v -> {
                if (zoneLevelText != null) {
                    zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(100));
                }
                if (mZoneLevelSlider != null) {
                    mZoneLevelSlider.setEnabled(false);
                }
                if (!ApplicationModeHelper.isDemoMode() && shouldSendProcCommands()) {
                    mZoneControlStrategy.lower(ShadeZoneControlHelper.this);
                } else {
                    if (mDemoSlowRaiseLowerHelper != null) {
                        mDemoSlowRaiseLowerHelper.slowDecrease();
                    }
                }

                AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
                onBrightnessChangedByUser();
                return true;
            });

            lowerButton.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        if (zoneLevelText != null) {
                            zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                        }
                        if (mZoneLevelSlider != null) {
                            mZoneLevelSlider.setEnabled(true);
                        }
                        // Stop, or the end of the demo animation, is issued on every release, even
                        // after a plain tap.
                        if (!ApplicationModeHelper.isDemoMode() && shouldSendProcCommands()) {
                            mZoneControlStrategy.stop(this);
                        } else {
                            if (mDemoSlowRaiseLowerHelper != null) {
                                mDemoSlowRaiseLowerHelper.stopAutoChange();
                            }
                        }

                        mIsLongPressed = false;
                        AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
                        onBrightnessChangedByUser();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!GUIHelper.wasEventInView(motionEvent, view)) {
                            if (zoneLevelText != null) {
                                zoneLevelText.setTextColor(zoneLevelText.getTextColors().withAlpha(255));
                            }
                            if (mZoneLevelSlider != null) {
                                mZoneLevelSlider.setEnabled(true);
                            }
                            if (!ApplicationModeHelper.isDemoMode() && shouldSendProcCommands()) {
                                mZoneControlStrategy.stop(this);
                            } else {
                                if (mDemoSlowRaiseLowerHelper != null) {
                                    mDemoSlowRaiseLowerHelper.stopAutoChange();
                                }
                            }

                            mIsLongPressed = false;
                            AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
                            onBrightnessChangedByUser();

                        } else {
                            return false;
                        }
                        break;
                    default:
                        AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
                        onBrightnessChangedByUser();
                }
                return false;
            });
        }

        if (mZoneLevelSlider != null) {
            // The slider is removed from layout (GONE) for shade groups without slider support;
            // otherwise it is tagged with the zone like the buttons.
            if (zone instanceof ShadeGroup && !CompatibilityManager.isShadeGroupSlidersSupported()) {
                mZoneLevelSlider.setVisibility(View.GONE);
                if (zoneLevelText != null) {
                    zoneLevelText.setVisibility(View.INVISIBLE);
                }
            } else {
                mZoneLevelSlider.setTag(zone);
            }

        }
        // Runs last, after all listeners are attached.
        initializeZoneMonitoring();
    }

    @Override
    public Zone getZone() {
        return mZone;
    }

    @Override
    public void updateZoneLevel(int zoneLevelValue) {
        // Out-of-range levels are dropped; accepted ones go to the update helper, whose observer
        // from init moves the slider and text.
        if (ZoneControlLevelHelper.isLevelInBounds(zoneLevelValue)) {
            AppLog.d(LOGGER_TAG, "updateZoneLevel: level - " + zoneLevelValue);
            mZoneLevelIgnoreUpdatesHelper.update(zoneLevelValue);
        }
    }

    private void updateZoneLevelText(int progress) {
        if (shouldShowZoneLevelText()) {
            // Maps the percentage to a label: 0 or below reads closed, 100 or above reads open,
            // and 57 reads 57%.
            if (progress <= 0) {
                postZoneLevelTextUpdate(R.string.closed);
            } else if (progress >= 100) {
                postZoneLevelTextUpdate(R.string.open);
            } else {
                postZoneLevelTextUpdate(progress + "%");
            }
        }
    }

    @Override
    protected void onZoneLevelSeekBarChanged(int progress) {
        // Keeps mZoneLevelValue in step with the slider, so raise and lower taps step from the
        // level shown.
        mZoneLevelValue = progress;
        updateZoneLevelText(progress);
    }

    @Override
    public void init(View mView) {
        this.mView = mView;
        mContext = this.mView.getContext();
        // -1 until the first level arrives.
        mZoneLevelValue = -1;

        openButton = mView.findViewById(R.id.shade_zonecontrol_open_button);
        closeButton = mView.findViewById(R.id.shade_zonecontrol_close_button);
        raiseButton = mView.findViewById(R.id.shade_zonecontrol_raise_button);
        lowerButton = mView.findViewById(R.id.shade_zonecontrol_lower_button);
        zoneLevelText = mView.findViewById(R.id.zone_level_text);
        zoneLabel = mView.findViewById(R.id.zone_name_text);
        roomLabel = mView.findViewById(R.id.zone_area_name_text);
        mZoneLevelSlider = mView.findViewById(R.id.zonecontrol_seekbar);
        mTvLowBattery = mView.findViewById(R.id.tv_low_battery);

        // Icons are styled in pairs, and only when both buttons of a pair exist.
        if (openButton != null && closeButton != null) {
            ViewUtils.configureImageButtonWithIconInCircle(mContext, openButton, R.drawable.control_button_shades_open);
            ViewUtils.configureImageButtonWithIconInCircle(mContext, closeButton, R.drawable.control_button_shades_closed);
        }

        if (raiseButton != null && lowerButton != null) {
            ViewUtils.configureImageButtonWithIconInCircle(mContext, raiseButton, R.drawable.control_button_raise);
            ViewUtils.configureImageButtonWithIconInCircle(mContext, lowerButton, R.drawable.control_button_lower);
        }

        if (mZoneLevelSlider != null) {

            if (ApplicationModeHelper.isDemoMode()) {
                // Built only when a slider exists, because it animates that slider; it is created
                // before the listener is set.
                mDemoSlowRaiseLowerHelper = new DemoSlowRaiseLowerHelper(mZoneLevelSlider);
            }

            setSeekBarChangeListener(mZoneLevelSlider);
        }

        // Syncs the slider to each observed level. The progress check skips setProgress when the
        // value is unchanged, and the slider is re-enabled in case a long press left it disabled.
        mZoneLevelIgnoreUpdatesHelper.addObserver(observation -> {
            if (mZoneLevelSlider != null && mZoneLevelSlider.getProgress() != observation) {
                mZoneLevelSlider.setEnabled(true);
                mZoneLevelSlider.setProgress(observation);
            }
            onZoneLevelSeekBarChanged(observation);
        });
    }

    private void setSeekBarChangeListener(SeekBar slider) {
        // In demo mode, or when commands are not sent, the plain level listener is used without
        // the analytics wrapper.
        SeekBar.OnSeekBarChangeListener originalListener = mZoneLevelSeekBarChangeListener;
        if (!ApplicationModeHelper.isDemoMode() && shouldSendProcCommands()) {
            originalListener = new ZoneAnalyticSeekBarChangeListener(mZone, mZoneLevelSeekBarChangeListener);
        }
        // The outer listener from ZoneGoToLevelConfigurator wraps the chosen listener and receives
        // this helper, the strategy and 500 as its last argument.
        slider.setOnSeekBarChangeListener(ZoneGoToLevelConfigurator.getGoToLevelObservableSeekBarChangeListener(originalListener, this, mZoneControlStrategy, 500L));
    }

    @Override
    protected void onBrightnessChangedByUser() {
        // Do Nothing
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        if (mZone != null) {
            if (updatedZones.containsKey(mZone.getIntegrationId())) {
                String value = updatedZones.get(mZone.getIntegrationId());

                // Empty values are ignored before any logging or posting.
                if (value.equals("")) {
                    return;
                }

                AppLog.d(LOGGER_TAG, "zoneUpdateReceived: received level - " + value);

                Message msg = Message.obtain();
                msg.obj = value;

                // Handed to the strategy's handleZoneUpdate through the handler rather than
                // handled inside this callback.
                mZoneUpdateHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public int getIntegrationId() {
        // Reads the zone given to the constructor.
        return mZone.getIntegrationId();
    }

    @Override
    public void queryZoneLevel() {
        mZoneControlStrategy.zoneLevelQuery(this);
    }

    @Override
    public void deinit() {
        // Removes the observer added in init, so later level updates no longer touch this view.
        mZoneLevelIgnoreUpdatesHelper.deleteObservers();
    }

    @Override
    public boolean shouldSendProcCommands() {
        return true;
    }

    private static class ZoneUpdateHandler extends DradalorHandler<ShadeZoneControlHelper> {

        ZoneUpdateHandler(ShadeZoneControlHelper zoneControlHelper) {
            super(zoneControlHelper);
        }

        @Override
        public void handleMsg(Message msg) {
            // getTarget gives the helper the handler was built with.
            getTarget().mZoneControlStrategy.handleZoneUpdate(getTarget(), msg);
        }
    }
}
