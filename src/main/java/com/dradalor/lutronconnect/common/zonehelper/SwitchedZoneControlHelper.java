/*
 * Drives an on/off button pair for one switched zone and shows an "on" or "off" text derived from
 * the zone's level. configureUIForZone only wires the buttons, labels and level text that
 * init(view) has looked up, so init is expected to run first. Each button click logs an analytics
 * event, then passes this helper to the shared switched-zone strategy to turn the zone on or off.
 * Level strings for this zone arriving in zoneUpdateReceived are queued through a handler whose
 * messages the strategy processes. In-bounds levels given to updateZoneLevel are stored and
 * refresh the text.
 */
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
import com.dradalor.lutronconnect.common.zonehelper.strategy.SwitchedZoneControlStrategy;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.Hashtable;

public class SwitchedZoneControlHelper extends SecurityZoneControlHelper {

    private static final String TAG = SwitchedZoneControlHelper.class.getSimpleName();

    protected TextView roomLabel;

    protected TextView zoneLabel;

    public boolean isTweaking = false;

    private ImageButton onButton;

    private ImageButton offButton;

    /**
     * Fetched once from StrategyStore in the constructor; turning on or off, level queries and
     * update handling all go through it with this helper as argument.
     */
    private final SwitchedZoneControlStrategy mZoneControlStrategy;

    /**
     * Icons are applied to the buttons only in init, so setLedButtonRes must be called before init
     * for other icons to appear.
     */
    private int mLedOn = R.drawable.control_button_lights_on;
    private int mLedOff = R.drawable.control_button_lights_off;

    public SwitchedZoneControlHelper(Zone zone) {
        mZone = zone;
        mZoneControlStrategy = (SwitchedZoneControlStrategy) StrategyStore
                .getStrategy(StrategyStore.DradalorStrategy.SWITCHED_ZONE_CONTROL);
    }

    @Override
    public void configureUIForZone(Zone zone) {
        super.configureUIForZone(zone);

        if (zoneLabel != null)
            zoneLabel.setText(zone.getName());

        if (roomLabel != null)
            roomLabel.setText(zone.getParent().getName());

        if (zoneLevelText != null)
            zoneLevelText.setEnabled(false);

        initializeZoneMonitoring();

        if (onButton != null) {
            onButton.setTag(zone);
            onButton.setOnClickListener(v -> {
                AnalyticsHelper.getInstance().lightChanged(mContext, AnalyticsActionEnum.ON, mZone.getOutputType());
                mZoneControlStrategy.turnOn(SwitchedZoneControlHelper.this);
            });
        }
        if (offButton != null) {
            offButton.setTag(zone);
            offButton.setOnClickListener(v -> {
                AnalyticsHelper.getInstance().lightChanged(mContext, AnalyticsActionEnum.OFF, mZone.getOutputType());
                mZoneControlStrategy.turnOff(SwitchedZoneControlHelper.this);
            });
        }
    }

    @Override
    public void deinit() {
    }

    @Override
    public int getIntegrationId() {
        return mZone.getIntegrationId();
    }

    @Override
    public Zone getZone() {
        return mZone;
    }

    @Override
    public void init(View view) {
        // Resets the stored level to -1 until updateZoneLevel accepts an in-bounds level.
        mZoneLevelValue = -1;

        mView = view;
        mContext = mView.getContext();

        onButton = (ImageButton) view.findViewById(R.id.switch_zonecontrol_on_button);
        offButton = (ImageButton) view.findViewById(R.id.switch_zonecontrol_off_button);

        zoneLevelText = (TextView) view.findViewById(R.id.zone_level_text);

        zoneLabel = (TextView) view.findViewById(R.id.zone_name_text);
        roomLabel = (TextView) view.findViewById(R.id.zone_area_name_text);
        mTvLowBattery = view.findViewById(R.id.tv_low_battery);

        // Icons are set only when the layout holds both buttons; if either is missing, neither is
        // styled.
        if (onButton != null && offButton != null) {
            ViewUtils.configureImageButtonWithIconInCircle(mContext, onButton, mLedOn);
            ViewUtils.configureImageButtonWithIconInCircle(mContext, offButton, mLedOff);
        }
    }

    @Override
    public boolean shouldSendProcCommands() {
        return true;
    }

    @Override
    public void updateZoneLevel(int level) {
        // Levels outside the allowed range are dropped, leaving the stored level and text
        // unchanged.
        if (ZoneControlLevelHelper.isLevelInBounds(level)) {
            AppLog.d(TAG, "updateZoneLevel: level - " + level);
            mZoneLevelValue = level;
            updateZoneLevelText();
        }
    }

    private void updateZoneLevelText() {
        if (shouldShowZoneLevelText()) {
            // Any level above zero shows "on" (for example 1 or 100), and zero shows "off".
            if (mZoneLevelValue > 0)
                postZoneLevelTextUpdate(R.string.on);
            else
                postZoneLevelTextUpdate(R.string.off);
        }
    }

    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // Updates for other integration ids are ignored, as is every update while no zone is set.
        if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId())) {
            String level = updatedZones.get(mZone.getIntegrationId());

            // A Hashtable cannot hold null values, so the level found here is non-null; an empty
            // string carries no level and is skipped.
            if (level.equals(""))
                return;

            AppLog.d(TAG, "zoneUpdateReceived: received level - " + level);

            // The level is sent as the message object and handed to the strategy when the handler
            // dispatches it, not within this call.
            Message message = Message.obtain();
            message.obj = level;
            mZoneUpdateHandler.sendMessage(message);
        }
    }

    public void setLedButtonRes(int ledOn, int ledOff) {
        mLedOn = ledOn;
        mLedOff = ledOff;
    }

    /**
     * The handler keeps a reference to this helper through DradalorHandler.
     */
    private final Handler mZoneUpdateHandler = new ZoneUpdateHandler(this);

    @Override
    public void queryZoneLevel() {
        mZoneControlStrategy.zoneLevelQuery(SwitchedZoneControlHelper.this);
    }

    /**
     * Static, so the helper is reached only through the target stored by DradalorHandler; each
     * message is forwarded with the helper to the strategy's handleZoneUpdate.
     */
    private static class ZoneUpdateHandler extends DradalorHandler<SwitchedZoneControlHelper> {

        ZoneUpdateHandler(SwitchedZoneControlHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            getTarget().mZoneControlStrategy.handleZoneUpdate(getTarget(), msg);
        }
    }
}
