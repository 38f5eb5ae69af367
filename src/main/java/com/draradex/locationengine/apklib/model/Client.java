/*
 * Describes a client by type, package name, receiver class and string tags, and can be sent as a
 * Parcel or through Java serialization. Tags can be read or removed as strings, ints or doubles,
 * and a parse failure falls back to a default. getKey builds a ClientKey from type and packageName
 * on first use and caches it. The parcel form carries only packageName, receiverClass and tags,
 * each behind a 1 or 0 presence flag, so type and key are not carried.
 */
package com.draradex.locationengine.apklib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Client implements Parcelable, Serializable {
    /**
     * Set by getKey on first call and not rebuilt afterwards, even if type or packageName change.
     */
    ClientKey key;
    public String type;
    public String packageName;
    public String receiverClass;
    public Map<String,String> tags;

    public Client() {}

    /**
     * Reads in writeToParcel order. The tag block has no count, so key-value pairs are read until
     * the parcel's data position reaches its size, and every remaining string in the parcel is
     * taken as a tag.
     */
    private Client(Parcel in) {
        if (in.readInt() == 1) {
            this.packageName = in.readString();
        }
        if (in.readInt() == 1) {
            this.receiverClass = in.readString();
        }
        if (in.readInt() == 1) {
            tags = new HashMap<>();
            while (in.dataPosition() < in.dataSize()) {
                tags.put(in.readString(), in.readString());
            }
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator() {
        public Client createFromParcel(Parcel source) {
            return new Client(source);
        }

        public Client[] newArray(int size) {
            return new Client[size];
        }
    };


    /**
     * Throws NullPointerException when type is null or packageName is null or blank, so a
     * packageName of "  " throws.
     */
    public final ClientKey getKey() {
        if (key == null) {
            Objects.requireNonNull(type, "type");
            if (packageName == null || packageName.trim().length() == 0) throw new NullPointerException("packageName");
            key = new ClientKey(type, packageName);
        }
        return key;
    }

    public final void putTag(String key, String value) {
        if (tags == null) {
            tags = new HashMap<String, String>();
        }
        tags.put(key, value);
    }

    public final String getTag(String key) {
        String value = null;
        if (tags != null) {
            value = tags.get(key);
        }
        return value;
    }

    /**
     * Returns 0 for a missing, blank or unparsable tag: "12" gives 12, but "12.5" gives 0, and "
     * 12" also gives 0 because parseInt does not trim.
     */
    public final int getInt(String key) {
        int value = 0;
        String stringVal = getTag(key);
        if (stringVal != null && stringVal.trim().length() > 0) {
            try {
                value = Integer.parseInt(stringVal);
            } catch (NumberFormatException e) {
                // swallow
            }
        }
        return value;
    }

    /**
     * Double.parseDouble ignores surrounding whitespace, so " 1.5 " gives 1.5; anything unparsable
     * returns defaultValue.
     */
    public final double getDouble(String key, double defaultValue) {
        double value = defaultValue;
        String stringVal = getTag(key);
        if (stringVal != null && stringVal.trim().length() > 0) {
            try {
                value = Double.parseDouble(stringVal);
            } catch (NumberFormatException e) {
                // swallow
            }
        }
        return value;
    }


    public final String removeTag(String key) {
        String value = null;
        if (tags != null) {
            value = tags.remove(key);
        }
        return value;
    }

    /**
     * The tag is removed even when its value does not parse and 0 is returned.
     */
    public final int removeInt(String key) {
        int value = 0;
        String stringVal = removeTag(key);
        if (stringVal != null && stringVal.trim().length() > 0) {
            try {
                value = Integer.parseInt(stringVal);
            } catch (NumberFormatException e) {
                // swallow
            }
        }
        return value;
    }

    /**
     * Unlike getDouble there is no caller default; a missing or bad value gives 0.0.
     */
    public final double removeDouble(String key) {
        double value = 0;
        String stringVal = removeTag(key);
        if (stringVal != null && stringVal.trim().length() > 0) {
            try {
                value = Double.parseDouble(stringVal);
            } catch (NumberFormatException e) {
                // swallow
            }
        }
        return value;
    }


    /**
     * Equality and hash come from toString, so type and key are ignored: two clients match when
     * packageName, receiverClass and the tags' text are equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof Client && toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return "Client{" +
            "packageName='" + packageName + '\'' +
            ", receiverClass='" + receiverClass + '\'' +
            ", tags=" + tags +
            '}';
    }

    /**
     * Tags with null or blank values are dropped, so they are missing after a round trip through a
     * Parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (packageName != null) {
            dest.writeInt(1);
            dest.writeString(packageName);
        } else {
            dest.writeInt(0);
        }
        if (receiverClass != null) {
            dest.writeInt(1);
            dest.writeString(receiverClass);
        } else {
            dest.writeInt(0);
        }
        if (tags != null) {
            dest.writeInt(1);
            // only tags with a non-blank value are written
            for (String key : tags.keySet()) {
                String value = tags.get(key);
                if (value != null && value.trim().length() > 0) {
                    dest.writeString(key);
                    dest.writeString(value);
                }
            }
        } else {
            dest.writeInt(0);
        }
    }
}
