package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Defines the ketra properties for a particular KetraService, consists of following properties -
 * mErrorList.
 */
public class KetraPropertiesModel {
  /**
   * This maps the "Errors" key and stays null when the key is absent. The setter stores the given
   * list as is.
   */
  @JsonProperty("Errors")
  private List<LeapErrorModel> mErrorList;

  /** @return error list */
  public List<LeapErrorModel> getErrorList() {
    return mErrorList;
  }

  /** @param list error list */
  public void setErrorList(List<LeapErrorModel> list) {
    this.mErrorList = list;
  }
}
