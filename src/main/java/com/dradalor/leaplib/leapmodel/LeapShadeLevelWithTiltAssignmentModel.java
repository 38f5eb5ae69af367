/*
 * Carries a shade assignment with both level and tilt, plus links to its parent and to the
 * resource it applies to.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

// shade with level and tilt control request object
public class LeapShadeLevelWithTiltAssignmentModel {
	 @JsonProperty("href")
	 private String		 	mHref;

	 @JsonProperty("Parent")
	 private LeapHrefModel 	mParent;
	 
	 @JsonProperty("AssignableResource") 
	 private LeapHrefModel  mAssignableResource;

	 /**
	  * ALWAYS inclusion makes Jackson write Level and Tilt even when they are null. An assignment
	  * with only a level of 50 therefore serializes as "Level": 50, "Tilt": null instead of
	  * dropping Tilt. Integer rather than int is what allows null at all.
	  */
	 @JsonInclude(JsonInclude.Include.ALWAYS)
	 @JsonProperty("Level") 
	 private Integer		mLevel;
	 
	 @JsonInclude(JsonInclude.Include.ALWAYS)
	 @JsonProperty("Tilt")
	 private Integer		mTilt;
	 
	 public String getHref()
	 {
		 return mHref;
	 }
	 
	 public void setHref(String href)
	 {
		 this.mHref = href;
	 }
	 
	 public LeapHrefModel getParent()
	 {
		 return mParent;	
	 }
	 
	 public void setParent(LeapHrefModel parent)
	 {
		 this.mParent = parent;	
	 }

	 public LeapHrefModel getAssignableResource()
	 {
		 return mAssignableResource;
	 }

	 public void setAssignableResource(LeapHrefModel assignableResource)
	 {
		 mAssignableResource = assignableResource;
	 }
	 
	 public Integer getLevel() {
		 return mLevel;
	 }

	 public void setLevel(Integer level) {
		 this.mLevel = level;
	 }

	  public Integer getTilt() 
	 {
		 return mTilt;
	 }

	 public void setTilt(Integer tilt) {
		 this.mTilt = tilt;
	 }
	 
}
