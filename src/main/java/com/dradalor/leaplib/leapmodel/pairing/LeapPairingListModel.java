/*
 * Holds a listing of pairings: Jackson fills the href and the array under the "Pairings" key, and
 * callers read both through the getters.
 */
package com.dradalor.leaplib.leapmodel.pairing;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LeapPairingListModel {
    @JsonProperty("href")
    private String mHref;
    @JsonProperty("Pairings")
    private List<LeapPairingModel> mPairings = null;

    public String getHref() {
        return mHref;
    }

    public void setHref(String pHref) {
        mHref = pHref;
    }

    public List<LeapPairingModel> getPairings() {
        return mPairings;
    }

    public void setPairings(List<LeapPairingModel> pPairings) {
        mPairings = pPairings;
    }
}
