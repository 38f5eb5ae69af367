/*
 * Shows one device entry on the dashboard. Binding a DeviceTabViewModel sets the name, icon,
 * optional area name and a status badge, and for zones it builds a control helper that matches the
 * zone's UI type. sendQueryCommand, called after binding, asks that helper for the current level.
 * For zones not controlled by LEAP it also requests battery status, whose answer arrives through
 * mBatteryStatusListener and updates both the zone and the badge. The view model, zone and helper
 * fields are replaced on each setDeviceViewModel call, so the same control can be rebound to other
 * items.
 */
package com.dradalor.lutronconnect.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.BatteryStatusUIHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.adapter.viewmodel.DeviceTabViewModel;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.zonehelper.DimmedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.FanZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.HorizontalSheerZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.MotorZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.SecurityZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.ShadeZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.SpectrumZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.SwitchedZoneControlHelper;
import com.dradalor.lutronconnect.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.helper.LeapZoneHelper;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlertHelper;
import com.dradalor.uicomponents.utils.ViewUtils;

public class DeviceUIControl extends DashboardFavoriteUI {

    private static final String TAG = DeviceUIControl.class.getSimpleName();
    /**
     * Badge for the low-battery or offline state, set by setZoneBadgeIconVisibility; that method
     * checks it for null before use.
     */
    private final ImageView mIvZoneBadge;
    private Zone mZone;
    private DeviceTabViewModel mDeviceTabViewModel;
    private SecurityZoneControlHelper mZoneHelper;
    /**
     * Supplied by the caller on each bind; selects the active or inactive look of the circle
     * background and icon.
     */
    private boolean mZoneLevelActive;
    private BatteryStatusUIHelper mBatteryStatusUIHelper;
    /**
     * Callback target for BatteryStatusUIHelper: it stores the reported status on the currently
     * bound zone, if any, and refreshes the badge with it.
     */
    private final BatteryStatusUIHelper.BatteryStatusListener mBatteryStatusListener = new BatteryStatusUIHelper.BatteryStatusListener() {
        @Override
        public void onGetBatteryStatus(final DeviceStatusUpdateEvent deviceStatusUpdateEvent) {
            AppLog.i(TAG, "Got Battery status " + deviceStatusUpdateEvent.getStatus().getValue());
            if (mZone != null) {
                mZone.setBatteryStatus(deviceStatusUpdateEvent.getStatus());
            }
            setZoneBadgeIconVisibility(deviceStatusUpdateEvent.getStatus());
        }

        @Override
        public int getDeviceIntegrationId() throws ObjectNotFoundException {
            // Reports a missing zone to the helper as an exception instead of returning an invalid
            // id.
            if (mZone == null)
                throw new ObjectNotFoundException("Zone is null");
            return mZone.getIntegrationId();
        }
    };

    public DeviceUIControl(final Context context) {
        super(context);
        mIvZoneBadge = (ImageView) findViewById(R.id.img_low_battery);
        // Device names may wrap onto a second line before being cut off.
        setItemNameMaxLines(2);
    }

    public void setDeviceViewModel(final DeviceTabViewModel deviceViewModel, final boolean zoneLevelActive) throws IllegalArgumentException {

        mDeviceTabViewModel = deviceViewModel;

        mZoneLevelActive = zoneLevelActive;

        // The battery helper survives rebinding: it is reset here before the new item is
        // configured, and it is only created, lazily, in sendQueryCommand.
        if (mBatteryStatusUIHelper != null) {
            mBatteryStatusUIHelper.reset();
        }
        configureUI();
    }

    private void configureUI() throws IllegalArgumentException {
        // For non-zone items only the helper is cleared and mZone keeps its earlier value;
        // sendQueryCommand needs a non-null helper, so such items send no queries.
        if (mDeviceTabViewModel.isZone()) {

            // mZone must be assigned before getZoneHelper runs, because the helper constructors
            // there read mZone rather than their parameter.
            mZone = (Zone) mDeviceTabViewModel.getDomainObject();
            mZoneHelper = getZoneHelper(mZone);
            if (mZoneHelper != null) {
                mZoneHelper.setShowZoneLevelText(false);
            }
        } else {
            mZoneHelper = null;
        }

        setData();

        // The first badge uses the status held by the view model; later battery events replace it
        // through the listener.
        setZoneBadgeIconVisibility(mDeviceTabViewModel.getDeviceStatus());
    }

    /**
     * Sends the command to controller to get the zone level of the corresponding zone.
     */
    public void sendQueryCommand() {
        // Does nothing until a zone whose UI type produced a helper has been bound.
        if (mZoneHelper != null && mZone != null) {
            mZoneHelper.queryZoneLevel();
            // Battery status is requested only for zones not controlled by LEAP; LEAP zones get
            // the level query alone.
            if (!LeapZoneHelper.isZoneControlledByLeap(mZone)) {
                AppLog.i(TAG, "Battery status fetching for: UUID: " + mZone.getUUID() + " ,Integration ID: " + mZone.getIntegrationId());
                if (mBatteryStatusUIHelper == null) {
                    mBatteryStatusUIHelper = new BatteryStatusUIHelper();
                }
                mBatteryStatusUIHelper.getBatteryStatus(mBatteryStatusListener);
            }
        }
    }

    /**
     * Instantiates and return a helper class according to the type of zone
     *
     * @param zone Zone object
     * @return helper class  {@link SecurityZoneControlHelper} instance.
     */
    private SecurityZoneControlHelper getZoneHelper(final Zone zone) {

        SecurityZoneControlHelper zoneControlHelper = null;

        // A null UI type, or one not listed in the switch, leaves the result null, so the zone
        // gets no level query. The null check also avoids the NullPointerException a switch on a
        // null enum would throw.
        final DradalorConstant.UiTypes uiType = zone.getUIType();
        if (uiType != null) {
            switch (uiType) {
                case DIMMED:
                    zoneControlHelper = new DimmedZoneControlHelper(mZone);
                    break;
                case SWITCHED:
                // The three switched variants share one helper type.
                case SWITCHED_FAN:
                case MISC_SWITCHED:
                    zoneControlHelper = new SwitchedZoneControlHelper(mZone);
                    break;
                case SPECTRUM:
                    // Only the spectrum helper also receives the view model's icon resource.
                    zoneControlHelper = new SpectrumZoneControlHelper(mZone, mDeviceTabViewModel.getIconResId());
                    break;
                case FAN:
                    zoneControlHelper = new FanZoneControlHelper(mZone);
                    break;
                case MOTOR:
                    zoneControlHelper = new MotorZoneControlHelper(mZone);
                    break;
                case SHADE:
                    zoneControlHelper = new ShadeZoneControlHelper(mZone);
                    break;
                case VENETIAN:
                    zoneControlHelper = new VenetianZoneControlHelper(mZone);
                    break;
                case HORIZONTAL_SHEER:
                    zoneControlHelper = new HorizontalSheerZoneControlHelper(mZone);
                    break;
            }
        }
        return zoneControlHelper;
    }

    private void setData() {
        setFavoriteItemIcon();
        setName(mDeviceTabViewModel.getName());
        // The area name is shown only for favorites; other items hide it.
        if (mDeviceTabViewModel.isFavorite()) {
            setAndShowAreaName(mDeviceTabViewModel.getAreaName());
        } else {
            hideAreaName();
        }
    }

    private void setFavoriteItemIcon() {
        if (mDeviceTabViewModel != null) {
            final int resId = mDeviceTabViewModel.getIconResId();
            // Both the circle background and the icon follow mZoneLevelActive, so they always
            // switch between active and inactive styling together.
            final Drawable background = ViewUtils.getCircleBackground(getContext(), mZoneLevelActive);
            final Drawable modifiedIcon = ViewUtils.setDrawableActive(getContext(),
                    ContextCompat.getDrawable(getContext(), resId), mZoneLevelActive);
            setIcon(modifiedIcon, background, false);
        }
    }

    private void setZoneBadgeIconVisibility(DeviceStatusCommandConstants.DeviceStatus deviceStatus) {
        if (mIvZoneBadge != null) {
            int resId = 0;
            // Low battery takes priority over offline: a zone that is both low on battery and
            // offline shows low_battery_badge. With neither condition, resId stays 0 and the badge
            // is hidden.
            if (DeviceStatusAlertHelper.isLowBattery(deviceStatus)) {
                resId = R.drawable.low_battery_badge;
            } else if (mDeviceTabViewModel.isZoneOffline()) {
                resId = R.drawable.ic_alert;
            }

            if (resId != 0) {
                mIvZoneBadge.setVisibility(View.VISIBLE);
                mIvZoneBadge.setImageResource(resId);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout, so the
                // surrounding views keep their positions when it appears or disappears.
                mIvZoneBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    public DeviceTabViewModel getDeviceTabViewModel() {
        return mDeviceTabViewModel;
    }
}
