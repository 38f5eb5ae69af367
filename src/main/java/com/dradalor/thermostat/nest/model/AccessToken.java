/*
 * Immutable token string plus expiry date, built through the nested Builder and passed between
 * Android components as a Parcelable. The parcel constructor reads the fields in the same order
 * writeToParcel writes them: the string first, then the expiry in milliseconds.
 */
package com.dradalor.thermostat.nest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class AccessToken implements Parcelable {

	public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
		@Override
		public AccessToken createFromParcel(final Parcel p_parcel) {
			return new AccessToken(p_parcel);
		}

		@Override
		public AccessToken[] newArray(final int p_size) {
			return new AccessToken[p_size];
		}
	};
	private final String mToken;
	private final Date mExpiryDate;

	private AccessToken(final String p_token, final Date p_expiryDate) {
		mToken = p_token;
		mExpiryDate = p_expiryDate;
	}

	private AccessToken(final Parcel p_parcel) {
		mToken = p_parcel.readString();
		mExpiryDate = new Date(p_parcel.readLong());
	}

	public String getToken() {
		return mToken;
	}

	public Date getExpiryDate() {
		return mExpiryDate;
	}

	@Override
	public void writeToParcel(final Parcel p_parcel, final int p_flags) {
		p_parcel.writeString(mToken);
		// Expiry travels as epoch milliseconds, so the expiry date must be set through the Builder
		// before the token is written to a parcel.
		p_parcel.writeLong(mExpiryDate.getTime());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static class Builder {
		private String mToken;
		private Date mExpiryDate;

		public Builder setToken(final String p_token) {
			mToken = p_token;
			return this;
		}

		public Builder setExpiryDate(final Date p_expiryDate) {
			mExpiryDate = p_expiryDate;
			return this;
		}

		public AccessToken build() {
			// Builder fields that were never set pass through as null; nothing is checked here.
			return new AccessToken(mToken, mExpiryDate);
		}
	}
}
