/*
 * A parcelable view model for one integration: display strings for type, name, description and
 * scope, a revocable flag, a list of per-device pairing models, and a reference to the source
 * integration. The public constructor starts with an empty pairing list for addPairing to fill.
 * Parceling writes type, name, description, the flag and the pairing list, and the Parcel
 * constructor reads them back in that order. compareTo orders models by name.
 */
package com.dradalor.uicomponents.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradalor.sharedutils.integrations.interfaces.IIntegration;

import java.util.ArrayList;
import java.util.List;

public class IntegrationViewModel implements Parcelable, Comparable<IntegrationViewModel> {
    private String mType;
    private String mName;
    private String mDescription;
    private boolean mRevocable;
    private String mScope;
    /**
     * Filled through addPairing; getPairings returns this live list, so a caller that modifies it
     * changes the model.
     */
    private List<IntegrationPairingEventViewModel> mPairingViewModelList;
    private IIntegration mUnderlyingIntegration;

    public static final Parcelable.Creator<IntegrationViewModel> CREATOR =
            new Parcelable.Creator<IntegrationViewModel>() {
                public IntegrationViewModel createFromParcel(Parcel source) {
                    return new IntegrationViewModel(source);
                }

                public IntegrationViewModel[] newArray(int size) {
                    return new IntegrationViewModel[size];
                }
            };

    public IntegrationViewModel() {
        mPairingViewModelList = new ArrayList<>();
    }

    private IntegrationViewModel(Parcel in) {
        mType = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        mRevocable = in.readByte() != 0;
        // The pairing model's class loader is passed so the list's parcelable elements can be
        // recreated.
        mPairingViewModelList = in.readArrayList(IntegrationPairingEventViewModel.class.getClassLoader());
    }

    public String getScope() {
        return mScope;
    }

    public void setScope(String pairingScopeString) {
        this.mScope = pairingScopeString;
    }

    public String getType() {
        return mType;
    }

    public void setType(String pairingTypeString) {
        this.mType = pairingTypeString;
    }

    public String getName() {
        return mName;
    }

    public void setName(String organizationName) {
        this.mName = organizationName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public boolean isRevocable() {
        return mRevocable;
    }

    public void setRevocable(boolean revocable) {
        this.mRevocable = revocable;
    }

    public void setIntegration(IIntegration integration) {
        mUnderlyingIntegration = integration;
    }

    public IIntegration getIntegration() {
        return mUnderlyingIntegration;
    }

    public List<IntegrationPairingEventViewModel> getPairings() {
        return mPairingViewModelList;
    }

    public void addPairing(IntegrationPairingEventViewModel pairing) {
        mPairingViewModelList.add(pairing);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeByte((byte) (mRevocable ? 1 : 0));
        // writeList writes each element, here parcelable pairing models, through its own
        // writeToParcel.
        dest.writeList(mPairingViewModelList);
    }

    // Compares this object to the specified object to determine their relative order.
    @Override
    public int compareTo(IntegrationViewModel objToCompare) {
        // Uses natural String ordering, which is case-sensitive: "Zeta" sorts before "alpha"
        // because uppercase letters have lower code points.
        return this.mName.compareTo(objToCompare.getName());
    }
}
