/*
 * Shows and controls a fan zone through five speed buttons (off, low, medium, medium-high, high).
 * init(view) must run first: it finds the buttons, labels and level text in the layout and sets
 * the button fonts. configureUIForZone then labels and wires those views, and
 * initializeZoneMonitoring asks for the current level when mQuery is set. Each button click sends
 * one speed command through the shared FanZoneControlStrategy. Raw level strings from
 * zoneUpdateReceived reach the strategy through mZoneUpdateHandler, and updateZoneLevel marks the
 * matching button as selected on the main thread.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.zonehelper.strategy.FanZoneControlStrategy;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.Hashtable;

/**
 * This helper describes the behavior for fan controlling zones
 */
public class FanZoneControlHelper extends SecurityZoneControlHelper {

    private static final String LOGGER_TAG = FanZoneControlHelper.class.getSimpleName();
    private final FanZoneControlStrategy mZoneControlStrategy;
    public boolean isTweaking = false;
    protected TextView zoneLabel, roomLabel;
    /**
     * Each of these stays null until init runs, and stays null if the layout has no view with its
     * id, so every use checks for null first.
     */
    private Button offButton, lowButton, mediumButton, mediumHighButton, highButton;


    /**
     * Handler that passes received zone updates to the fan control strategy
     */
    private final Handler mZoneUpdateHandler = new DradalorHandler<FanZoneControlHelper>(this) {
        @Override
        public void handleMsg(Message msg) {
            // The helper goes to the strategy along with the message, so the strategy can call
            // back into it.
            getTarget().mZoneControlStrategy.handleZoneUpdate(this.getTarget(), msg);
        }
    };

    /**
     * Creates a helper for the given zone.
     *
     * @param zone the zone model
     */
    public FanZoneControlHelper(final Zone zone) {
        mZone = zone;
        // The store lookup is cast, so an entry of another strategy type would throw
        // ClassCastException when the helper is built.
        mZoneControlStrategy = (FanZoneControlStrategy)StrategyStore.getStrategy(StrategyStore.DradalorStrategy.FAN_ZONE_CONTROL);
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
     * @param zone The zone model
     */
    @Override
    public void configureUIForZone(final Zone zone) {
        // The superclass stores the zone, registers the lock listener and fetches battery status.
        // mZone must be set before the monitoring query further down, because that query is
        // skipped when mZone is null.
        super.configureUIForZone(zone);

        if (zoneLabel != null) {
            zoneLabel.setText(zone.getName());
        }
        if (roomLabel != null) {
            // When the room label exists, the zone must have a parent, or this line throws.
            roomLabel.setText(zone.getParent().getName());
        }
        //This will initialize the zone monitoring.
        initializeZoneMonitoring();


        // Each button carries the zone as its tag and sends a single speed command. Calling this
        // again replaces the earlier click listeners.
        if (offButton != null) {
            offButton.setTag(zone);
            offButton.setText(R.string.fan_speed_0);
            // The lambda passes the helper and not the zone, so the strategy reads the zone and
            // integration ID through the helper.
            offButton.setOnClickListener(v -> mZoneControlStrategy.turnOff(FanZoneControlHelper.this));
        }
        if (lowButton != null) {
            lowButton.setTag(zone);
            lowButton.setText(R.string.fan_speed_1);
            lowButton.setOnClickListener(v -> mZoneControlStrategy.turnOnLow(FanZoneControlHelper.this));
        }
        if (mediumButton != null) {
            mediumButton.setTag(zone);
            mediumButton.setText(R.string.fan_speed_2);
            mediumButton.setOnClickListener(v -> mZoneControlStrategy.turnOnMedium(FanZoneControlHelper.this));
        }
        if (mediumHighButton != null) {
            mediumHighButton.setTag(zone);
            mediumHighButton.setText(R.string.fan_speed_3);
            mediumHighButton.setOnClickListener(v -> mZoneControlStrategy.turnOnMediumHigh(FanZoneControlHelper.this));
        }
        if (highButton != null) {
            highButton.setTag(zone);
            highButton.setText(R.string.fan_speed_4);
            highButton.setOnClickListener(v -> mZoneControlStrategy.turnOnHigh(FanZoneControlHelper.this));
        }

    }

    /**
     * Used to initialize the view that is to be used to display the zone state
     *
     * @param view The view to be used
     */
    @Override
    public void init(final View view) {
        // -1 means no level is known yet. The superclass lock listener replays mZoneLevelValue on
        // unlock only when it is not -1.
        mZoneLevelValue = -1;
        // setFanMode later casts this context to Activity, so the view must belong to an Activity.
        mContext = view.getContext();
        offButton = view.findViewById(R.id.fan_off);
        lowButton = view.findViewById(R.id.fan_low);
        mediumButton = view.findViewById(R.id.fan_medium);
        mediumHighButton = view.findViewById(R.id.fan_mediumhigh);
        highButton = view.findViewById(R.id.fan_high);
        zoneLabel = view.findViewById(R.id.zone_name_text);
        roomLabel = view.findViewById(R.id.zone_area_name_text);
        zoneLevelText = view.findViewById(R.id.zone_level_text);
        mTvLowBattery = view.findViewById(R.id.tv_low_battery);

        // setupSecurityListener builds its listener from mView, so mView must be set before
        // configureUIForZone.
        mView = view;
        setButtonTypeface(offButton);
        setButtonTypeface(lowButton);
        setButtonTypeface(mediumButton);
        setButtonTypeface(mediumHighButton);
        setButtonTypeface(highButton);
    }

    /**
     * A missing button is skipped. Present buttons get the theme's light font.
     */
    private void setButtonTypeface(Button button) {
        if (button != null) {
            button.setTypeface(GUIHelper.getThemeFont(button.getContext(), FontVariantEnum.Light));
        }
    }

    /**
     * Implementation of this method should notify the controller about a received zone update
     * It is the implementing classes responsibility to know if they can parse the data from
     * This method
     */
    @Override
    public void zoneUpdateReceived(Hashtable<Integer, String> updatedZones) {
        // The table maps integration IDs to level strings, and entries for other zones are
        // ignored. Hashtable holds no null values, so a present key always gives a string.
        if (mZone != null && updatedZones.containsKey(mZone.getIntegrationId())) {
            String level = updatedZones.get(mZone.getIntegrationId());
            // An empty level carries no state and is dropped before anything is queued.
            if (level.equals("")) {
                return;
            }
            AppLog.d(LOGGER_TAG, "zoneUpdateReceived: received level - " + level);

            // The message is taken from the platform pool. It carries the unparsed string, and the
            // strategy converts it.
            Message message = Message.obtain();
            message.obj = level;

            mZoneUpdateHandler.sendMessage(message);

        }
    }

    /**
     * Used to make updates to the UI when a zone update is returned
     *
     * @param level The update value returned
     */
    @Override
    public void updateZoneLevel(int level) {
        // Levels outside ZoneControlLevelHelper's bounds are dropped without any UI change.
        if (ZoneControlLevelHelper.isLevelInBounds(level)) {
            AppLog.d(LOGGER_TAG, "updateZoneLevel: level - " + level);

            final int setLevel = level;

            // runOnUiThread runs at once on the main looper and otherwise posts the work.
            // fromLevel may give null, which setFanMode ignores.
            this.runOnUiThread(() -> setFanMode(DradalorConstant.FanLevels.fromLevel(setLevel)));
        }
    }


    private void setFanMode(DradalorConstant.FanLevels level) {
        if (level == null) {
            return;
        }

        // Without a context, which happens before init, the button states are left alone, but the
        // level text is still posted below.
        if (mContext != null) {
            // The theme accent colour becomes the normal text colour for buttons that are not
            // selected.
            int color = ViewUtils.getColorFromAttributes((Activity) mContext, R.attr.colorAccent);
            // Storing the level here is what lets the lock listener restore this state after an
            // unlock.
            mZoneLevelValue = level.getLevel();
            // All five buttons are reset first, so at most the one matched below stays selected.
            if (offButton != null) {
                offButton.setSelected(false);
                offButton.setTextColor(color);
            }
            if (lowButton != null) {
                lowButton.setSelected(false);
                lowButton.setTextColor(color);
            }
            if (mediumButton != null) {
                mediumButton.setSelected(false);
                mediumButton.setTextColor(color);
            }
            if (mediumHighButton != null) {
                mediumHighButton.setSelected(false);
                mediumHighButton.setTextColor(color);
            }
            if (highButton != null) {
                highButton.setSelected(false);
                highButton.setTextColor(color);
            }
            // Only the button for the new level is selected and given the active text colour.
            switch (level) {
                case OFF:
                    if (offButton != null) {
                        offButton.setSelected(true);
                        setColorForTextView(mContext, offButton, R.color.zonecontrol_fan_text_active);
                    }
                    break;
                case LOW:
                    if (lowButton != null) {
                        lowButton.setSelected(true);
                        setColorForTextView(mContext, lowButton, R.color.zonecontrol_fan_text_active);
                    }
                    break;
                case MEDIUM:
                    if (mediumButton != null) {
                        mediumButton.setSelected(true);
                        setColorForTextView(mContext, mediumButton, R.color.zonecontrol_fan_text_active);

                    }
                    break;
                case MEDIUM_HIGH:
                    if (mediumHighButton != null) {
                        mediumHighButton.setSelected(true);
                        setColorForTextView(mContext, mediumHighButton, R.color.zonecontrol_fan_text_active);

                    }
                    break;
                case HIGH:
                    if (highButton != null) {
                        highButton.setSelected(true);
                        setColorForTextView(mContext, highButton, R.color.zonecontrol_fan_text_active);
                    }
                    break;
            }
        }

        // Level text is not shown while the zone is locked or while the text is turned off.
        if (shouldShowZoneLevelText()) {
            postZoneLevelTextUpdate(level.toString());
        }
    }

    /**
     * Called when an activity has finished using this helper
     */
    @Override
    public void deinit() {

    }

    /**
     * @return The {@link Zone} associated with the helper
     */
    @Override
    public Zone getZone() {
        return mZone;
    }

    /**
     * Called from initializeZoneMonitoring when the zone is set and mQuery is true.
     */
    @Override
    public void queryZoneLevel() {
        mZoneControlStrategy.zoneLevelQuery(this);
    }

    @Override
    public boolean shouldSendProcCommands() {
        return true;
    }


    /**
     * Sets the text color of the given view from a color resource
     */
    private void setColorForTextView(Context context, TextView textView, int color) {
        // The colour resource is resolved against the given context, so it follows that context's
        // theme.
        textView.setTextColor(GeneralHelper.getColorForContext(color, context));
    }
}
