/*
 * Builds a popover cell for one zone: the zone's UI type picks both the layout and the control
 * helper, the shared text views are styled, and the helper binds and configures the controls.
 * Updates reach the helper by one of two routes chosen at setup: LEAP-controlled zones receive
 * EventBus events for status and errors, other zones register with TelnetManager as a
 * ZoneUpdateReceiver. An unavailable status or a LEAP error for this zone's status URL shows a
 * device-unavailable dialog, not stacked while one is showing. Dismissal unregisters from both
 * routes and deinitializes the helper.
 */
package com.dradalor.lutronconnect.popover;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradalor.leaplib.leapenum.ZoneAvailabilityEnum;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.PopoverView;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.SpectrumZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ZoneControlHelper;
import com.dradalor.lutronconnect.helper.LeapZoneHelper;
import com.dradalor.lutronconnect.listener.ZoneUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.lutronconnect.model.Zone;

import java.util.Hashtable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopoverZoneGridCell extends FrameLayout implements ZoneUpdateReceiver, PopoverView.PopoverViewDelegate {

    private static final String TAG = "PopoverZoneGridCell";
    /**
     * Zero marks a missing icon; only spectrum zones reject it.
     */
    private static final int INVALID_ZONE_IMAGE_RESOURCE_ID = 0;

    private final Context mContext;
    private Zone zone = null;
    private ZoneControlHelper mHelper;
    private Dialog mZoneErrorDialog = null;
    private int mZoneImageResourceId;

    /**
     * Builds no view, leaves zone and mHelper null and registers for no updates.
     */
    public PopoverZoneGridCell(final Context context) {
        super(context);
        mContext = context;
    }

    public PopoverZoneGridCell(final Context context, final Zone zone, final int zoneImageResId) {
        super(context);

        // Only the spectrum helper takes the icon id, so other UI types may pass 0.
        if (zoneImageResId == INVALID_ZONE_IMAGE_RESOURCE_ID && zone.getUIType() == DradalorConstant.UiTypes.SPECTRUM) {
            throw new IllegalArgumentException("Invalid Icon resource Id");
        }

        mContext = context;
        this.zone = zone;
        this.mZoneImageResourceId = zoneImageResId;
        setUpView();
    }

    private void setUpView() {
        // A UI type without a case inflates no layout and leaves mHelper null.
        switch (zone.getUIType()) {
            case DIMMED:
                LayoutInflater.from(mContext).inflate(R.layout.layout_dimmed_zonecontrol_grid_item, this);
                mHelper = new DimmedZoneControlHelper(zone);
                break;
            case SPECTRUM:
                LayoutInflater.from(mContext).inflate(R.layout.layout_spectrum_light_control, this);
                mHelper = new SpectrumZoneControlHelper(zone, mZoneImageResourceId);

                break;
            case SWITCHED:
                LayoutInflater.from(mContext).inflate(R.layout.layout_switch_zonecontrol_grid_item, this);
                mHelper = new SwitchedZoneControlHelper(zone);
                break;
            case VENETIAN:
                LayoutInflater.from(mContext).inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
                mHelper = new VenetianZoneControlHelper(zone);
                break;
            // Reuses the venetian layout but drives it with its own helper.
            case HORIZONTAL_SHEER:
                LayoutInflater.from(mContext).inflate(R.layout.layout_venetian_zonecontrol_grid_item, this);
                mHelper = new HorizontalSheerZoneControlHelper(zone);
                break;
            case SHADE:
                LayoutInflater.from(mContext).inflate(R.layout.layout_shade_zonecontrol_grid_item, this);
                mHelper = new ShadeZoneControlHelper(zone);
                break;
            case MOTOR:
                LayoutInflater.from(mContext).inflate(R.layout.layout_motor_zonecontrol_grid_item, this);
                mHelper = new MotorZoneControlHelper(zone);
                break;
            case FAN:
                LayoutInflater.from(mContext).inflate(R.layout.layout_fan_zonecontrol_grid_item, this);
                mHelper = new FanZoneControlHelper(zone);
                break;
            // Both share the switched layout and helper, with power on and off images on the
            // button.
            case MISC_SWITCHED:
            case SWITCHED_FAN:
                LayoutInflater.from(mContext).inflate(R.layout.layout_switch_zonecontrol_grid_item, this);
                SwitchedZoneControlHelper switchedZoneControlHelper = new SwitchedZoneControlHelper(zone);
                switchedZoneControlHelper.setLedButtonRes(R.drawable.control_button_power_on, R.drawable.control_button_power_off);
                mHelper = switchedZoneControlHelper;
                break;
        }

        TextView areaNameText = (TextView) findViewById(R.id.zone_area_name_text);
        TextView nameText = (TextView) findViewById(R.id.zone_name_text);
        // Not every layout has a level label, hence the null check below.
        TextView levelText = (TextView) findViewById(R.id.zone_level_text);

        areaNameText.setTypeface(GUIHelper.getThemeFont(this.getContext(), FontVariantEnum.Regular));
        nameText.setTypeface(GUIHelper.getThemeFont(this.getContext(), FontVariantEnum.Light));
        if (levelText != null) {
            levelText.setTypeface(GUIHelper.getThemeFont(this.getContext(), FontVariantEnum.Light));
        }

        if (mHelper != null) {
            // init runs before configureUIForZone so the helper has its views before it fills them
            // from the zone.
            mHelper.init(this);
            mHelper.configureUIForZone(zone);
        }

        // Exactly one route is registered here; popoverViewWillDismiss undoes it.
        if (LeapZoneHelper.isZoneControlledByLeap(zone)) {
            GeneralHelper.registerEventBus(this);
        } else {
            TelnetManager.getInstance().addZoneUpdateReceiver(this);
        }
    }

    @Override
    public int integrationID() {
        // Delegates to the helper, so it depends on setUpView having created one.
        return mHelper.getIntegrationId();
    }

    @Override
    public void zoneUpdateReceived(final Hashtable<Integer, String> updatedZones) {
        AppLog.d(TAG, "zoneUpdateReceived");
        mHelper.zoneUpdateReceived(updatedZones);
    }

    /**
     * EventBus delivers this on the main thread to every registered cell, so the href comparison
     * keeps only statuses for this cell's zone; a zone with href "/zone/5" ignores a status whose
     * zone href is "/zone/6".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LeapZoneStatusModel zoneStatusModel) {
        AppLog.d(TAG, "LEAP zoneUpdateReceived");
        Zone zone = mHelper.getZone();
        if ((zone != null) && (zone.getHref() != null) && zone.getHref().equals(zoneStatusModel.getZone().getHref())) {
            if (zoneStatusModel.getAvailability() == ZoneAvailabilityEnum.Unavailable) {
                showZoneErrorDialog();
            } else {
                mHelper.zoneUpdateReceived(zoneStatusModel);
            }
        }
    }

    /**
     * Matches only an error whose URL is this zone's href plus "/status", for example
     * "/zone/5/status" for href "/zone/5".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LeapExceptionDetailModel exception) {
        AppLog.d(TAG, "LeapExceptionDetailModel received");
        Zone zone = mHelper.getZone();
        if (zone != null && zone.getHref() != null && ((zone.getHref() + "/status").equals(exception.getUrl())))
        {
            showZoneErrorDialog();
        }
    }

    private void showZoneErrorDialog() {
        // A new dialog is made only when none exists yet or the stored one is no longer showing,
        // so repeated errors while it is up add no second dialog.
        if (mZoneErrorDialog == null || !mZoneErrorDialog.isShowing()) {
            mZoneErrorDialog = GUIHelper.makeGenericDialogWindow(mContext, mContext.getString(R.string.error_message_device_unavailable));
        }
    }

    @Override
    public boolean popoverViewWillAppear(final PopoverView popoverView) {
        return true;
    }

    @Override
    public void popoverViewWillDismiss(final PopoverView popoverView) {
        // Both removals run whichever route was registered in setUpView, then the helper is
        // released.
        TelnetManager.getInstance().removeZoneUpdateReceiver(this);
        GeneralHelper.unregisterEventBus(this);
        mHelper.deinit();
    }

    /**
     * Zone changes arrive through the update receivers, so there is nothing to redraw here.
     */
    @Override
    public void refreshPopover() {
        // No-op
    }
}
