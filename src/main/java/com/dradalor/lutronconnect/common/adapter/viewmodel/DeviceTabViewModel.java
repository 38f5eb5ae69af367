/*
 * Adapts either a favorite or a plain domain object into one device-list row, giving a name, UUID,
 * icon, battery status and area name whichever it wraps. A favorite-backed row takes its icon and
 * area from the favorite. A zone row looks up a stored favorite by UUID before falling back to a
 * default icon for its zone type, and a device-group row gets its icon from DeviceViewModelHelper.
 * A shared comparator orders rows by area name, then by row name. Name and offline state are
 * mutable and are set by callers after construction.
 */
package com.dradalor.lutronconnect.common.adapter.viewmodel;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionLightsIconEnum;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionOthersIconEnum;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionShadesIconEnum;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants.DeviceStatus;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.Zone;

import java.util.Comparator;

/**
 * ViewModel class to capture the viewitem that will have different behavior
 * depending on the device type
 */

public class DeviceTabViewModel {
    /**
     * Null whenever the row was built from a domain object; isFavorite and getAreaName branch on
     * this.
     */
    private final FavoriteObject mFavorite;
    private final DradalorDomainObject mDomainObject;
    private final Context mContext;
    private String mName;
    /**
     * Stays empty for non-zone domain objects, because only the favorite constructor and zone
     * objects supply a UUID.
     */
    private String mUUID = "";
    private boolean mIsZoneOffline;

    public DeviceTabViewModel(Context context, FavoriteObject favorite) {
        mContext = context;
        mDomainObject = favorite.getDomainObject();
        mName = favorite.getName(context);
        mFavorite = favorite;
        mUUID = favorite.getUUID();
    }

    /**
     * The icon lookup in getIconResId relies on this UUID to find a stored favorite for the zone.
     */
    public DeviceTabViewModel(Context context, DradalorDomainObject deviceObject) {
        mContext = context;
        mDomainObject = deviceObject;
        mName = deviceObject.getName();
        mFavorite = null;
        if (deviceObject instanceof Zone) {
            mUUID = ((Zone) deviceObject).getUUID();
        }
    }

    public static Comparator<DeviceTabViewModel> getDeviceAreaComparator() {
        return sDeviceTabViewModelComparator;
    }

    /**
     * Case-insensitive on both keys, for example areas "Kitchen" and "kitchen" tie, so the row
     * names decide, and a row in "Den" sorts before any row in "Kitchen" whatever its name.
     */
    private static final Comparator<DeviceTabViewModel> sDeviceTabViewModelComparator = new Comparator<DeviceTabViewModel>() {
        @Override
        public int compare(DeviceTabViewModel o1, DeviceTabViewModel o2) {
            int areaFirst = o1.getAreaName().compareToIgnoreCase(o2.getAreaName());
            if (areaFirst == 0) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
            return areaFirst;
        }
    };

    /**
     * Resolution order: the wrapped favorite's chosen icon; for a zone, a stored favorite's icon
     * if it is shown on the home glance, else a default by zone type; for a device group, the
     * helper's keypad icon; anything else returns 0.
     */
    public int getIconResId() {
        if (mFavorite != null) {
            return mFavorite.getSelectedIconResId(mContext);
        } else if (mDomainObject instanceof Zone) {
            // A zone may have been saved as a favorite separately, so its chosen icon takes
            // priority over the type default.
            FavoriteObject favoriteObject = FavoriteObject.load(mUUID);
            if ((favoriteObject != null && favoriteObject.isShowOnHomeGlance())) {
                return favoriteObject.getSelectedIconResId(mContext);
            }
            Zone zone = (Zone) mDomainObject;
            switch (zone.getZoneObjectType()) {
                case Shade:
                case Motor:
                    return FavoriteSelectionShadesIconEnum.getDefaultIcon();
                case Fan:
                    return FavoriteSelectionOthersIconEnum.getDefaultIcon();
                // Every zone type not listed, including lights, gets the lights default icon.
                default:
                    return FavoriteSelectionLightsIconEnum.getDefaultIcon();
            }
        } else if (mDomainObject instanceof DeviceGroup) {
            return DeviceViewModelHelper.getIconRes((DeviceGroup)mDomainObject);
        }
        // Zero is not a valid drawable id, so callers get no icon for unsupported object types.
        return 0;
    }

    public DradalorDomainObject getDomainObject() {
        return mDomainObject;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isZone() {
        return mDomainObject instanceof Zone;
    }

    public String getUUID() {
        return mUUID;
    }

    public boolean isZoneOffline() {
        return mIsZoneOffline;
    }

    public void setZoneOffline(boolean isZoneOffline) {
        mIsZoneOffline = isZoneOffline;
    }

    /**
     * For a zone this is the zone's own battery status; a device group is LOW if any device
     * reports LOW and GOOD otherwise, an empty group included; any other object type logs a
     * warning and reports GOOD.
     */
    public DeviceStatus getDeviceStatus() {
        if(mDomainObject instanceof Zone) {
            return ((Zone)mDomainObject).getBatteryStatus();
        } else if (mDomainObject instanceof DeviceGroup) {
            DeviceStatus deviceStatus = DeviceStatus.GOOD;
            for (Device device : ((DeviceGroup) mDomainObject).getDevices()) {
                if (device.getBatteryStatus() == DeviceStatus.LOW) {
                    deviceStatus = DeviceStatus.LOW;
                    break;
                }
            }
            return deviceStatus;
        } else {
            AppLog.w("Unknown device status return from DeviceTabViewModel");
            return DeviceStatus.GOOD;
        }
    }

    public boolean isFavorite() {
        return mFavorite != null;
    }

    public String getAreaName() {
        // A non-favorite row requires its domain object to have a parent, whose name becomes the
        // area name.
        return (mFavorite != null) ? mFavorite.getAreaName(): mDomainObject.getParent().getName();
    }
}
