/*
 * Preset assignment that plays one SonosFavorite on several speakers, with one
 * SonosPlayAssignmentInfo per speaker holding that speaker's volume. The constructor swaps a null
 * info list for an empty ArrayList so the add and remove helpers work at once; visitors reach it
 * through visitPlayAssignment.
 */
package com.dradalor.model.sonos;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

import java.util.ArrayList;
import java.util.List;

public class SonosPlayAssignment extends AudioAssignmentBase implements IPresetAssignment {

	protected SonosFavorite mFavorite;
	protected List<SonosPlayAssignmentInfo> mChildPlayAssignemntInfos;

	public SonosPlayAssignment(String id, String href,
			SonosPresetInfo sonosPresetInfo, SonosFavorite favorite,
			List<SonosPlayAssignmentInfo> childPlayAssignemntInfos) {
		super(id, href, sonosPresetInfo);
		mFavorite = favorite;
		mChildPlayAssignemntInfos = childPlayAssignemntInfos;
		// Without this default, addChildPlayAssignmentInfo on a freshly built assignment would
		// throw NullPointerException.
		if (childPlayAssignemntInfos == null) {
			mChildPlayAssignemntInfos = new ArrayList<SonosPlayAssignmentInfo>();
		}
	}

 

	public SonosFavorite getFavorite() {
		return mFavorite;
	}

	public void setFavorite(SonosFavorite favorite) {
		mFavorite = favorite;
	}

	public List<SonosPlayAssignmentInfo> getChildPlayAssignemntInfos() {
		return mChildPlayAssignemntInfos;
	}

	public void setChildPlayAssignemntInfos(
			List<SonosPlayAssignmentInfo> childPlayAssignemntInfos) {

		mChildPlayAssignemntInfos = childPlayAssignemntInfos;
	}

	/**
	 * Adds to the stored list itself, so a list passed in from outside must be modifiable and will
	 * show the new entry.
	 */
	public void addChildPlayAssignmentInfo(SonosPlayAssignmentInfo playAssignemtInfo) {

		mChildPlayAssignemntInfos.add(playAssignemtInfo);
	}

	public void removeChildPlayAssignmentInfo(
			SonosPlayAssignmentInfo playAssignemtInfo) {

		// Removes only the first element equal to the argument; an info not in the list leaves it
		// unchanged.
		mChildPlayAssignemntInfos.remove(playAssignemtInfo);
	}

	@Override
	public void accept(IPresetAssignmentVisitor sav) {
		sav.visitPlayAssignment(this);

	}

}
