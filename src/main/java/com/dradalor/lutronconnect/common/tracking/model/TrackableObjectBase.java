/*
 * Shared base for usage-tracked items, holding the system id, use count, last-use value and rank.
 * getRawData joins these with the subclass's unique id and private data into one CRLF-terminated
 * line. updateRank recomputes the rank from the current use count and last-use value, so those
 * setters should run first. Equality and hashing use the unique id.
 */
package com.dradalor.lutronconnect.common.tracking.model;

import com.dradalor.lutronconnect.common.tracking.RankCalculator;

import java.util.Locale;

public abstract class TrackableObjectBase implements ITrackable, Comparable<TrackableObjectBase> {
    /**
     * Separates every field of the raw-data line; subclasses also use it inside their private
     * data.
     */
    private static final String DELIMITER = ", ";
    private int mSystemId;
    private int mUses = 0;
    private int mLastTimeUsed = 0;
    private double mRank = 0;
    /**
     * Package-visible so subclasses can build the id lazily while it is still empty.
     */
    String mUniqueId = "";

    public int getSystemId() {
        return mSystemId;
    }

    @Override
    public void setSystemId(int systemId) {
        mSystemId = systemId;
    }

    public int getNumberOfUses() {
        return mUses;
    }

    public int getLastUsedTime() {
        return mLastTimeUsed;
    }

    @Override
    public void setNumberOfUses(int uses) {
        mUses = uses;
    }

    @Override
    public void setLastTimeUsed(int days) {
        mLastTimeUsed = days;
    }

    @Override
    public String getRawData() {
        // For example, system 5 with a zone of integration id 12, 3 uses, 0 days and rank 0.214286
        // gives "5, 12, 12, 3, 0, 0.214286" plus CRLF. Locale.ENGLISH keeps a dot as the decimal
        // mark.
        return String.valueOf(mSystemId) + getDelimiter() + getUniqueId() + getDelimiter() + getPrivateData() + getDelimiter() + String.valueOf(mUses) + getDelimiter() + String.valueOf(mLastTimeUsed) + getDelimiter() + String.format(Locale.ENGLISH, "%f", getRank()) + "\r\n";
    }

    public double getRank() {
        return mRank;
    }

    public void setRank(double rank) {
        mRank = rank;
    }

    public void updateRank() {
        setRank(RankCalculator.calculateRank(mUses, mLastTimeUsed));
    }

    @Override
    public int compareTo(TrackableObjectBase compareTrackable) {
        // Orders by rank ascending, and equal ranks fall back to the difference of the last-use
        // values.
        double compare = this.getRank() - compareTrackable.getRank();

        if (Double.compare(compare, 0) == 0) {
            return this.getLastUsedTime() - compareTrackable.getLastUsedTime();
        } else {
            return (int) Math.signum(compare);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Uses getClass rather than instanceof, so a button and a zone with the same id string are
        // never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TrackableObjectBase object = (TrackableObjectBase) obj;

        // Compares the ids case-insensitively through getUniqueId, so an id that was never built
        // is built before comparing.
        String uniqueId = getUniqueId();
        String otherUniqueId = object.getUniqueId();
        return uniqueId != null ? uniqueId.equalsIgnoreCase(otherUniqueId) : otherUniqueId == null;
    }

    @Override
    public int hashCode() {
        String uniqueId = getUniqueId();
        return uniqueId != null ? uniqueId.hashCode() : 0;
    }

    @Override
    public void setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }

    String getDelimiter() {
        return DELIMITER;
    }

    protected abstract String getPrivateData();
}
