/*
 * Describes a preset as nine lists of assignment references, one per action kind such as pause or
 * dimmed level. Each list holds LeapHrefModel links, not the assignments themselves. A key absent
 * from the JSON leaves its list null rather than empty, so callers check for null before
 * iterating. The parent is stored as a model, but its accessors expose it only as a plain href
 * string.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LeapPresetModel
{
	@JsonProperty("href")
	private String						mHref;

	/**
	 * Each list keeps the JSON order, and an empty array yields an empty list while a missing key
	 * yields null.
	 */
	@JsonProperty("SonosPlayAssignments")
	private List<LeapHrefModel>			mSonosPlayAssignments;

	@JsonProperty("FavoriteCycleAssignments")
	private List<LeapHrefModel>			mFavoriteCycleAssignments;

	@JsonProperty("NextTrackAssignments")
	private List<LeapHrefModel>			mNextTrackAssignments;

	@JsonProperty("RaiseLowerAssignments")
	private List<LeapHrefModel>			mRaiseLowerAssignments;

	@JsonProperty("PauseAssignments")
	private List<LeapHrefModel>			mPauseAssignments;

	@JsonProperty("PlayPauseToggleAssignments")
	private List<LeapHrefModel>			mPlayPauseToggleAssignments;

	@JsonProperty("DimmedLevelAssignments")
	private List<LeapHrefModel>			mDimmedLevelAssignments;

	@JsonProperty("ShadeLevelAssignments")
	private List<LeapHrefModel>			mShadeLevelAssignments;

	@JsonProperty("SwitchedLevelAssignments")
	private List<LeapHrefModel>			mSwitchedLevelAssignments;

	/**
	 * Only the parent's href string is reachable through the public accessors; this LeapHrefModel
	 * itself is never returned.
	 */
	@JsonProperty("Parent")
	private LeapHrefModel				mParent;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}

	/**
	 * Returns the href read out of the nested parent reference, not the reference itself.
	 */
	public String getParent()
	{
		return mParent.getHref();
	}

	public void setParent(String parent)
	{
		// Writes into the existing parent object instead of replacing it, so the new href also
		// shows to anything else holding that same LeapHrefModel.
		mParent.setHref(parent);
	}

	public List<LeapHrefModel> getSonosPlayAssignments()
	{
		return mSonosPlayAssignments;
	}

	/**
	 * The list is stored as given, not copied, so edits the caller makes afterwards are visible
	 * through the getter.
	 */
	public void setSonosPlayAssignments(List<LeapHrefModel> sonosPlayAssignments)
	{
		mSonosPlayAssignments = sonosPlayAssignments;
	}

	public List<LeapHrefModel> getFavoriteCycleAssignments()
	{
		return mFavoriteCycleAssignments;
	}

	public void setFavoriteCycleAssignments(List<LeapHrefModel> favoriteCycleAssignments)
	{
		mFavoriteCycleAssignments = favoriteCycleAssignments;
	}

	public List<LeapHrefModel> getNextTrackAssignments()
	{
		return mNextTrackAssignments;
	}

	public void setNextTrackAssignments(List<LeapHrefModel> nextTrackAssignments)
	{
		mNextTrackAssignments = nextTrackAssignments;
	}

	public List<LeapHrefModel> getRaiseLowerAssignments()
	{
		return mRaiseLowerAssignments;
	}

	public void setRaiseLowerAssignments(List<LeapHrefModel> raiseLowerAssignments)
	{
		mRaiseLowerAssignments = raiseLowerAssignments;
	}

	public List<LeapHrefModel> getPauseAssignments()
	{
		return mPauseAssignments;
	}

	public void setPauseAssignments(List<LeapHrefModel> pauseAssignments)
	{
		mPauseAssignments = pauseAssignments;
	}

	public List<LeapHrefModel> getPlayPauseToggleAssignments()
	{
		return mPlayPauseToggleAssignments;
	}

	public void setPlayPauseToggleAssignments(List<LeapHrefModel> playPauseToggleAssignments)
	{
		mPlayPauseToggleAssignments = playPauseToggleAssignments;
	}

	public List<LeapHrefModel> getDimmedLevelAssignments()
	{
		return mDimmedLevelAssignments;
	}

	public void setDimmedLevelAssignments(List<LeapHrefModel> dimmedLevelAssignments)
	{
		mDimmedLevelAssignments = dimmedLevelAssignments;
	}

	public List<LeapHrefModel> getShadeLevelAssignments()
	{
		return mShadeLevelAssignments;
	}

	public void setShadeLevelAssignments(List<LeapHrefModel> shadeLevelAssignments)
	{
		mShadeLevelAssignments = shadeLevelAssignments;
	}

	public List<LeapHrefModel> getSwitchedLevelAssignments()
	{
		return mSwitchedLevelAssignments;
	}

	public void setSwitchedLevelAssignments(List<LeapHrefModel> switchedLevelAssignments)
	{
		mSwitchedLevelAssignments = switchedLevelAssignments;
	}
}
