/*
 * Contract for a usage-tracked item: its system and unique ids, use count, last-use value and
 * rank, plus a serialized line.
 */
package com.dradalor.lutronconnect.common.tracking.model;

public interface ITrackable {
    int getSystemId();

    String getUniqueId();

    String getRawData();

    int getNumberOfUses();

    int getLastUsedTime();

    double getRank();

    void setRank(double rank);

    void updateRank();

    void setNumberOfUses(int uses);

    void setLastTimeUsed(int days);

    void setSystemId(int systemId);

    void setUniqueId(String uniqueId);
}
