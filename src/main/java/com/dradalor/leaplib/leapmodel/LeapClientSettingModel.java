package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * LEAP client settings
 *
 * <pre>
 * Defines the data structure that stores Client Setting properties including
 * the following attributes:
 * - href
 * - ClientMajorVersion
 * - ClientMinorVersion
 * </pre>
 *
 */
public class LeapClientSettingModel extends LeapHrefModel {

  /** The major component of the LEAP version used by a particular client. */
  @JsonProperty("ClientMajorVersion")
  private Integer ClientMajorVersion;

  /** The minor component of the LEAP version used by a particular client. */
  @JsonProperty("ClientMinorVersion")
  private Integer mClientMinorVersion;

  /**
   * The field is Integer rather than int, so an absent version stays null. Check for null before
   * unboxing.
   */
  public Integer getClientMajorVersion() {
    return ClientMajorVersion;
  }

  public void setClientMajorVersion(Integer clientMajorVersion) {
    // Jackson uses the @JsonProperty name, so this field's naming does not affect the JSON key.
    ClientMajorVersion = clientMajorVersion;
  }

  /**
   * This can be null independently of the major version. Do not assume the two are set together.
   */
  public Integer getClientMinorVersion() {
    return mClientMinorVersion;
  }

  public void setClientMinorVersion(Integer clientMinorVersion) {
    mClientMinorVersion = clientMinorVersion;
  }
}
