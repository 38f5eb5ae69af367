package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/** LEAP class for looking up a resource by href. */
public class HrefCommandModel extends LeapCommandModel {

  /** List of hrefs to be appended to the standard lookup resource leap message. */
  @JsonProperty("LookupResourceParameters")
  private LeapHrefModelList mHrefs;

  /** @return list of hrefs */
  public LeapHrefModelList getHrefs() {
    return mHrefs;
  }

  /** @param href to be added */
  public void addHref(LeapHrefModel href) {
    // The list is created on the first addHref, so getHrefs() returns null until then and callers
    // must handle that.
    if (mHrefs == null) {
      mHrefs = new LeapHrefModelList();
    }
    mHrefs.add(href);
  }
}
