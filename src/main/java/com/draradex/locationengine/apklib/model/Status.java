/*
 * A result made of a message, a numeric code and a serializable payload, sent as a Parcel or
 * through Java serialization. Each field is written behind a 1 or 0 presence flag and read back in
 * the same order.
 */
package com.draradex.locationengine.apklib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Status implements Parcelable, Serializable {

    public String message;
    /**
     * -1 means unset: writeToParcel writes no code for it, and reading leaves the default, so -1
     * survives a round trip.
     */
    public int code = -1;
    public Serializable payload;

    public Status() {}

    private Status(Parcel in) {
        if (in.readInt() == 1) {
            this.code = in.readInt();
        }
        if (in.readInt() == 1) {
            this.message = in.readString();
        }
        if (in.readInt() == 1) {
           // The payload goes through Java serialization inside the parcel, so it must be
           // Serializable.
           this.payload = in.readSerializable();
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Status> CREATOR = new Creator() {
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        if (this.code != -1) {
            dest.writeInt(1);
            dest.writeInt(this.code);
        } else {
            dest.writeInt(0);
        }
        if (this.message != null) {
            dest.writeInt(1);
            dest.writeString(this.message);
        } else {
            dest.writeInt(0);
        }
        if (payload != null) {
            dest.writeInt(1);
            dest.writeSerializable(this.payload);
        } else {
            dest.writeInt(0);
        }
    }
}
