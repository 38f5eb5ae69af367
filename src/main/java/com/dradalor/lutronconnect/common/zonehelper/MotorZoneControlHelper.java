package com.dradalor.lutronconnect.common.zonehelper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.enums.AnalyticsActionEnum;
import com.dradalor.lutronconnect.common.zonehelper.strategy.MotorZoneControlStrategy;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.Hashtable;

/**
 * This is the zone helper for the "Motor" zone controlling devices.
 */
public class MotorZoneControlHelper extends SecurityZoneControlHelper {

    /**
     * Tag used for every log line written by this helper.
     */
    private static final String LOGGER_TAG = MotorZoneControlHelper.class.getSimpleName();

    private final MotorZoneControlStrategy mZoneControlStrategy;

    protected TextView zoneLabel;
    protected TextView roomLabel;


    private ImageButton motorRaiseButton;
    private ImageButton motorLowerButton;
    private ImageButton motorStopButton;
    /**
     * A static inner class, so the handler does not hold an implicit reference to this helper.
     */
    private final Handler mZoneUpdateHandler = new ZoneUpdateHandle(this);


    /**
     * Creates a helper for the given zone.
     *
     * @param zone The zone model
     */
    public MotorZoneControlHelper(final Zone zone) {

        mZone = zone;
        // The cast assumes the store returns a MotorZoneControlStrategy for MOTOR_ZONE_CONTROL.
        mZoneControlStrategy = (MotorZoneControlStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.MOTOR_ZONE_CONTROL);
    }

    /**
     * Used to initialize the view that is to be used to display the zone state
     *
     * @param view The view to be used
     */
    @Override
    public void init(final View view) {
        mView = view;
        mContext = mView.getContext();
        motorRaiseButton = view.findViewById(R.id.zonecontrol_motor_raise_button);
        motorStopButton = view.findViewById(R.id.zonecontrol_motor_stop_button);
        motorLowerButton = view.findViewById(R.id.zonecontrol_motor_lower_button);
        zoneLabel = view.findViewById(R.id.zone_name_text);
        roomLabel = view.findViewById(R.id.zone_area_name_text);
        zoneLevelText = view.findViewById(R.id.zone_level_text);
        mTvLowBattery = view.findViewById(R.id.tv_low_battery);
        //Check and set images for the buttons.
        if (motorRaiseButton != null && motorStopButton != null && motorLowerButton != null) {
            ViewUtils.configureImageButtonWithIconInCircle(mContext, motorRaiseButton, R.drawable.control_button_raise);
            ViewUtils.configureImageButtonWithIconInCircle(mContext, motorStopButton, R.drawable.control_button_shades_open);
            ViewUtils.configureImageButtonWithIconInCircle(mContext, motorLowerButton, R.drawable.control_button_lower);
        }
    }

    /**
     * @return The integrationId for a ZoneModel
     */
    @Override
    public int getIntegrationId() {
        return mZone.getIntegrationId();
    }

    /**
     * Implementation of this method should cause the view to accurately depict the zone and
     * its current status
     *
     * @param zone The zone to configure the UI for
     */
    @Override
    public void configureUIForZone(final Zone zone) {
        super.configureUIForZone(zone);

        if (zoneLabel != null) {
            zoneLabel.setText(zone.getName());
        }
        if (roomLabel != null) {
            // Assumes the zone has a parent.
            roomLabel.setText(zone.getParent().getName());
        }

        //This will initialize the zone monitoring.
        initializeZoneMonitoring();

        if (motorRaiseButton != null) {
            motorRaiseButton.setTag(zone);
            // Raise and lower also report an analytics event; stop does not.
            motorRaiseButton.setOnClickListener(v -> {
                mZoneControlStrategy.raise(MotorZoneControlHelper.this);
                AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.RAISE);
            });
        }

        if (motorLowerButton != null) {
            motorLowerButton.setTag(zone);
            motorLowerButton.setOnClickListener(v -> {
                mZoneControlStrategy.lower(MotorZoneControlHelper.this);
                AnalyticsHelper.getInstance().shadeChanged(mContext, AnalyticsActionEnum.LOWER);
            });
        }

        if (motorStopButton != null) {
            motorStopButton.setTag(zone);
            motorStopButton.setOnClickListener(v -> mZoneControlStrategy.stop(MotorZoneControlHelper.this));
        }
    }

    /**
     * Used to make updates to the UI when a zone update is returned
     *
     * @param level The update value returned
     */
    @Override
    public void updateZoneLevel(int level) {

        AppLog.d(LOGGER_TAG, "updateZoneLevel: level - " + level);
        // Every level is stored here, even one with no matching text, so the lock listener can
        // show it again after an unlock.
        mZoneLevelValue = level;
        updateZoneLevelText(level);
    }

    private void updateZoneLevelText(int level) {

        if (shouldShowZoneLevelText()) {
            // Motor action codes: 2 raise, 3 lower, 4 stop
            switch (level) {
                // Any other value leaves the text as it was.
                case 2:
                    postZoneLevelTextUpdate(R.string.raise);
                    break;
                case 3:
                    postZoneLevelTextUpdate(R.string.lower);
                    break;
                case 4:
                    postZoneLevelTextUpdate(R.string.stop);
                    break;
            }
        }
    }

    /**
     * @return The {@link Zone} associated with the helper
     */
    @Override
    public Zone getZone() {
        return mZone;
    }

    /**
     * Implementation of this method should notify the controller about a received zone update
     * It is the implementing classes responsibility to know if they can parse the data from
     * This method
     */
    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {

        if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId())) {
            String level = updatedZones.get(mZone.getIntegrationId());
            // An empty value carries no action, so no message is sent.
            if (level.equals("")) {
                return;
            }
            AppLog.d(LOGGER_TAG, "zoneUpdateReceived: received level - " + level);

            // Message.obtain reuses a pooled message instead of allocating a new one for each
            // update.
            Message message = Message.obtain();
            message.obj = level;

            mZoneUpdateHandler.sendMessage(message);

        }
    }

    @Override
    public void queryZoneLevel() {
        mZoneControlStrategy.zoneLevelQuery(this);
    }

    @Override
    public boolean shouldSendProcCommands() {
        return true;
    }

    /**
     * Called when an activity has finished using this helper
     */
    @Override
    public void deinit() {

    }

    private static class ZoneUpdateHandle extends DradalorHandler<MotorZoneControlHelper> {

        ZoneUpdateHandle(MotorZoneControlHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            // Hands the update to the strategy, which calls back into this helper.
            getTarget().mZoneControlStrategy.handleZoneUpdate(this.getTarget(), msg);
        }
    }
}
