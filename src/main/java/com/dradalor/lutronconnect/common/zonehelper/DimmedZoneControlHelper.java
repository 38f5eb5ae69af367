/*
 * Completes the dimmed control with On and Off buttons, a level slider, a level text, and a
 * low-battery label, on top of the base raise/lower handling. init looks up and styles these
 * views, attaches a slider listener built by ZoneGoToLevelConfigurator around the strategy, and
 * registers an observer that moves the slider and text whenever mZoneLevelIgnoreUpdatesHelper
 * publishes a level. Zone updates keyed by integration ID are queued to the inherited handler, and
 * deinit removes the observers that init added.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.zonehelper.gotolevel.ZoneGoToLevelConfigurator;
import com.dradalor.lutronconnect.common.zonehelper.strategy.QSDimmedZoneControlStrategy;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.Hashtable;

/*
* Dimmed zone control helper with on/off, raise/lower buttons and a level slider.
*
* */

public class DimmedZoneControlHelper extends BaseDimmedZoneControlHelper {

    private ImageButton mOnButton;
    private ImageButton mOffButton;

    public DimmedZoneControlHelper(Zone zone) {
        // The cast throws ClassCastException if the store holds some other strategy type for
        // DIMMED_ZONE_CONTROL.
        super(zone, (QSDimmedZoneControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.DIMMED_ZONE_CONTROL));
    }

    @Override
    public void init(View v) {
        super.init(v);
        mOnButton = (ImageButton) v
                .findViewById(R.id.dimmed_zonecontrol_on_button);
        mOffButton = (ImageButton) v
                .findViewById(R.id.dimmed_zonecontrol_off_button);
        zoneLevelText = (TextView) v.findViewById(R.id.zone_level_text);
        mZoneLevelSlider = (SeekBar) v.findViewById(R.id.zonecontrol_seekbar);
        mTvLowBattery = (TextView) v.findViewById(R.id.tv_low_battery);

        // Each pair is styled only when both of its buttons exist in the inflated layout.
        if (mOnButton != null && mOffButton != null){
            ViewUtils.configureImageButtonWithIconInCircle(mContext, mOnButton, R.drawable.control_button_lights_on);
            ViewUtils.configureImageButtonWithIconInCircle(mContext, mOffButton, R.drawable.control_button_lights_off);
        }
        if (mRaiseButton != null && mLowerButton != null){
            ViewUtils.configureImageButtonWithIconInCircle(mContext, mRaiseButton, R.drawable.control_button_raise);
            ViewUtils.configureImageButtonWithIconInCircle(mContext, mLowerButton, R.drawable.control_button_lower);
        }
        if( mZoneLevelSlider != null) {
            setSeekBarChangeListener(mZoneLevelSlider);
        }

        // Progress is set only when it differs, which avoids redundant slider changes. The slider
        // is re-enabled unless the zone is locked. Example: with the slider at 40 and an update of
        // 60, the slider moves to 60, and onZoneLevelSeekBarChanged stores 60 and shows "60%".
        mZoneLevelIgnoreUpdatesHelper.addObserver(level -> {
            if (mZoneLevelSlider != null && mZoneLevelSlider.getProgress() != level){
                mZoneLevelSlider.setEnabled(!isLocked());
                mZoneLevelSlider.setProgress(level);
            }
            onZoneLevelSeekBarChanged(level);
        });
    }

    private void setSeekBarChangeListener(final SeekBar slider) {
        // In demo mode, or when commands are not sent, the plain level listener is used without
        // the analytics wrapper; in both cases the configurator wraps it together with this helper
        // and the strategy.
        slider.setOnSeekBarChangeListener(ZoneGoToLevelConfigurator
                .getGoToLevelObservableSeekBarChangeListener(
                        ApplicationModeHelper.isDemoMode() || !shouldSendProcCommands() ?
                                mZoneLevelSeekBarChangeListener :
                                new ZoneAnalyticSeekBarChangeListener(mZone, mZoneLevelSeekBarChangeListener),
                        DimmedZoneControlHelper.this,
                        mZoneControlStrategy,
                        500L));
    }

    @Override
    public void configureUIForZone(final Zone zone) {
        super.configureUIForZone(zone);
        if (mOnButton != null) {
            mOnButton.setTag(zone);
            mOnButton.setOnClickListener(v -> {
                handleOnButtonAction();
                // onBrightnessChangedByUser does nothing here, but subclasses can override it to
                // react to On and Off presses.
                onBrightnessChangedByUser();
            });
        }
        if (mOffButton != null) {
            mOffButton.setTag(zone);
            mOffButton.setOnClickListener(v -> {
                handleOffButtonAction();
                onBrightnessChangedByUser();
            });
        }
    }

    @Override
    public void zoneUpdateReceived(final Hashtable<Integer, String> updatedZones) {
        // A Hashtable cannot hold null values, so once containsKey is true, message is non-null;
        // an empty message is ignored.
        if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId())) {
            String message = updatedZones.get(mZone.getIntegrationId());
            if (message.equals("")) {
                return;
            }
            AppLog.d(LOGGER_TAG, "zoneUpdateReceived: received level - "
                    + message);
            // Message.obtain reuses a pooled message. Sending it through the handler defers the
            // strategy's handling to that handler's queue instead of this caller's stack.
            Message msg = Message.obtain();
            msg.obj = message;
            mZoneUpdateHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onBrightnessChangedByUser() {
        // no-op
    }

    @Override
    public void zoneUpdateReceived(LeapZoneStatusModel zoneStatus) {
    }

    @Override
    public void deinit() {
        // Removes the observer that init added, so later levels no longer move this slider;
        // calling init again registers a new one.
        mZoneLevelIgnoreUpdatesHelper.deleteObservers();
    }
}
