/*
 * Wraps the list of detection groups held under the DetectionGroups key; a missing key leaves the
 * list null.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LeapPersonDetectionModel
{
	@JsonProperty("DetectionGroups")
	private List<LeapDetectionGroupModel>		mDetectionGroups;

	public List<LeapDetectionGroupModel> getDetectionGroups()
	{
		return mDetectionGroups;
	}

	public void setmDetectionGroups(List<LeapDetectionGroupModel> detectionGroups)
	{
		this.mDetectionGroups = detectionGroups;
	}
}
