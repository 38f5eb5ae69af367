package com.dradalor.lutronconnect.communication.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the mDNS discovery tells about one bridge on the local network. It travels between screens
 * in intents ("bridge_list", "selected_bridge"), so it is Parcelable.
 * Two entries are the same bridge when their MAC addresses are the same, whatever the separators
 * or letter case they are written with.
 */
public class BridgeDiscoveryData implements Parcelable {

    private String mMacAddress;
    private String mFirmwareStatus;
    private String mInternetAvailability;
    private String mIPAddress;
    private String mFirmwareVersion;
    private String mDeviceClass;

    public BridgeDiscoveryData() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one order
     * without the other puts values in the wrong fields after an intent.
     */
    protected BridgeDiscoveryData(final Parcel in) {
        mMacAddress = in.readString();
        mFirmwareStatus = in.readString();
        mInternetAvailability = in.readString();
        mIPAddress = in.readString();
        mFirmwareVersion = in.readString();
        mDeviceClass = in.readString();
    }

    public static final Creator<BridgeDiscoveryData> CREATOR = new Creator<BridgeDiscoveryData>() {
        @Override
        public BridgeDiscoveryData createFromParcel(final Parcel in) {
            return new BridgeDiscoveryData(in);
        }

        @Override
        public BridgeDiscoveryData[] newArray(final int size) {
            return new BridgeDiscoveryData[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must match the Parcel constructor above, one string per field.
        dest.writeString(mMacAddress);
        dest.writeString(mFirmwareStatus);
        dest.writeString(mInternetAvailability);
        dest.writeString(mIPAddress);
        dest.writeString(mFirmwareVersion);
        dest.writeString(mDeviceClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(final String macAddress) {
        mMacAddress = macAddress;
    }

    /**
     * @return the bridge's firmware status as it advertises it (FW_STATUS).
     */
    public FirmwareStatusEnum getFirmwareStatus() {
        // The raw advertised string is what gets stored and parceled; it is turned into the enum
        // only here, on each call.
        return FirmwareStatusEnum.getFirmwareStatus(mFirmwareStatus);
    }

    public void setFirmwareStatus(final String firmwareStatus) {
        mFirmwareStatus = firmwareStatus;
    }

    /**
     * @return whether the bridge reaches the internet, as it advertises it (NW_STATUS).
     */
    public String getInternetAvailability() {
        return mInternetAvailability;
    }

    public void setInternetAvailability(final String internetAvailability) {
        mInternetAvailability = internetAvailability;
    }

    public String getIPAddress() {
        return mIPAddress;
    }

    public void setIPAddress(final String ipAddress) {
        mIPAddress = ipAddress;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(final String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public String getDeviceClass() {
        return mDeviceClass;
    }

    public void setDeviceClass(final String deviceClass) {
        mDeviceClass = deviceClass;
    }

    /**
     * The MAC address without separators, in upper case; empty for no address.
     */
    private static String comparableMac(final String mac) {
        // For example, "aa:bb-cc" and "AA BB CC" both give "AABBCC". A null address gives "", so
        // equals and hashCode never throw on it, and entries without a MAC compare equal.
        // Locale.US keeps the upper-casing the same whatever the device locale is.
        return mac == null ? "" : mac.replaceAll("[^a-zA-Z0-9]+", "").toUpperCase(java.util.Locale.US);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BridgeDiscoveryData)) {
            return false;
        }
        // Only the MAC is compared. Two equal entries may differ in IP, firmware or network
        // status, for example when a bridge is seen again under a new IP.
        return comparableMac(mMacAddress).equals(comparableMac(((BridgeDiscoveryData) other).mMacAddress));
    }

    @Override
    public int hashCode() {
        // Built from the same normalized MAC as equals, so equal entries hash alike in sets and
        // maps.
        return comparableMac(mMacAddress).hashCode();
    }

    @Override
    public String toString() {
        return "BridgeDiscoveryData{"
                + "macAddress=" + mMacAddress
                + ", ipAddress=" + mIPAddress
                + ", firmwareStatus=" + mFirmwareStatus
                + ", firmwareVersion=" + mFirmwareVersion
                + ", internetAvailability=" + mInternetAvailability
                + ", deviceClass=" + mDeviceClass
                + '}';
    }
}
