/*
 * Maps an occupancy group: the areas and sensors associated with it and how it is programmed. The
 * associations arrive as lists of LeapAreaAssociation and LeapSensorAssociation entries. The
 * programming model is only a reference, and the programming type is a raw string. Setters store
 * the given list as is, so later changes to that list show through the getter.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LeapOccupancyGroupModel
{
	@JsonProperty("href")
	private String								mHref;

	@JsonProperty("AssociatedAreas")
	private List<LeapAreaAssociation>			mAssociatedAreas;
	
	@JsonProperty("AssociatedSensors")
	private List<LeapSensorAssociation> 		mAssociatedSensors;	
	
	/**
	 * Although the JSON key is ProgrammingModel, only a LeapHrefModel reference is stored, and the
	 * full programming model is not embedded here.
	 */
	@JsonProperty("ProgrammingModel") 
	private LeapHrefModel						mProgrammingModelHref;
	
	@JsonProperty("ProgrammingType") 
	private String 								mProgrammingType;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}

	public List<LeapAreaAssociation> getAssociatedAreas()
	{
		return mAssociatedAreas;
	}

	public void setAssociatedAreas(List<LeapAreaAssociation> associatedAreas)
	{
		mAssociatedAreas = associatedAreas;
	}

	public List<LeapSensorAssociation> getAssociatedSensors()
	{
		return mAssociatedSensors;
	}

	public void setAssociatedSensors(List<LeapSensorAssociation> associatedSensors)
	{
		mAssociatedSensors = associatedSensors;
	}

	public LeapHrefModel getProgrammingModelHref()
	{
		return mProgrammingModelHref;
	}

	public void setProgrammingModelHref(LeapHrefModel mProgrammingModelHref)
	{
		this.mProgrammingModelHref = mProgrammingModelHref;
	}

	public String getProgrammingType()
	{
		return mProgrammingType;
	}

	public void setProgrammingType(String programmingType)
	{
		this.mProgrammingType = programmingType;
	}
}
