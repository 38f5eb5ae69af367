/*
 * A parcelable record of one paired device's display name, device UID and timestamp text, built
 * with the no-argument constructor and setters. writeToParcel writes the three strings in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The two must therefore change together.
 */
package com.dradalor.uicomponents.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegrationPairingEventViewModel implements Parcelable {
    private String mDisplayName;
    private String mDeviceUID;
    private String mTimestampDetails;

    public static final Parcelable.Creator<IntegrationPairingEventViewModel> CREATOR =
            new Parcelable.Creator<IntegrationPairingEventViewModel>() {
                public IntegrationPairingEventViewModel createFromParcel(Parcel in) {
                    return new IntegrationPairingEventViewModel(in);
                }

                public IntegrationPairingEventViewModel[] newArray(int size) {
                    return new IntegrationPairingEventViewModel[size];
                }
            };

    public IntegrationPairingEventViewModel() {

    }

    private IntegrationPairingEventViewModel(Parcel in) {
        // Read order must match the write order in writeToParcel; a mismatch would silently swap
        // field values.
        mDisplayName = in.readString();
        mDeviceUID = in.readString();
        mTimestampDetails = in.readString();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getDeviceUID() {
        return mDeviceUID;
    }

    public void setDeviceUID(String deviceUID) {
        this.mDeviceUID = deviceUID;
    }

    public String getTimestampDetails() {
        return mTimestampDetails;
    }

    public void setTimestampDetails(String timestampDetails) {
        this.mTimestampDetails = timestampDetails;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDisplayName);
        dest.writeString(mDeviceUID);
        dest.writeString(mTimestampDetails);
    }
}
