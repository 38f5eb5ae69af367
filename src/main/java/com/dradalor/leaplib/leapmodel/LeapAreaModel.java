package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A model to represent an area within a project.
 *
 * <pre>
 * Properties:
 * 	href - Identifier for the instance.
 *  name - Name of the area.
 *  category - Category of this area (Indoor, Outdoor, Unknown).
 * </pre>
 */
public class LeapAreaModel {
  /**
   * The keys mix lowercase "href" with capitalized names. The annotation strings, not the field
   * names, must match LEAP exactly. Any field is null when its key is absent.
   */
  @JsonProperty("href")
  private String mHref;

  @JsonProperty("Name")
  private String mName;

  /**
   * Parent holds only an href reference, not a nested LeapAreaModel.
   */
  @JsonProperty("Parent")
  private LeapHrefModel mParent;

  @JsonProperty("Category")
  private LeapCategoryModel mCategory;

  /**
   * The JSON key AssociatedOccupancyGroups differs from the field name, so keep the annotation
   * when renaming.
   */
  @JsonProperty("AssociatedOccupancyGroups")
  private LeapHrefModelList mOccupancyGroups;

  public String getHref() {
    return mHref;
  }

  public void setHref(String href) {
    this.mHref = href;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    this.mName = name;
  }

  public LeapHrefModel getParent() {
    return mParent;
  }

  public void setParent(LeapHrefModel parent) {
    this.mParent = parent;
  }

  public LeapCategoryModel getCategory() {
    return mCategory;
  }

  public void setCategory(LeapCategoryModel category) {
    this.mCategory = category;
  }

  public LeapHrefModelList getOccupancyGroups() {
    return mOccupancyGroups;
  }

  public void setOccupancyGroups(LeapHrefModelList occupancyGroups) {
    this.mOccupancyGroups = occupancyGroups;
  }
}
