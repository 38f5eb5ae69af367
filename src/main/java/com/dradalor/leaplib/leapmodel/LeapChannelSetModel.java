package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A model that represents Channel Set information that can be modified. */
public class LeapChannelSetModel {
  /**
   * Frequency is kept as the string LEAP sends and is never parsed here.
   */
  @JsonProperty("Frequency")
  private String mFrequency;

  public String getFrequency() {
    return mFrequency;
  }

  public void setFrequency(String frequency) {
    mFrequency = frequency;
  }

}
