/*
 * Ties a preset ID to the audio assignments that belong to it, held in one list that the add and
 * remove helpers change in place.
 */
package com.dradalor.model.sonos;

import java.util.ArrayList;
import java.util.List;

public class SonosPresetInfo{

	protected String mPresetID;
	protected List<AudioAssignmentBase> mChildAudioAssignments; 

	public SonosPresetInfo(String presetID, List<AudioAssignmentBase> childAudioAssigments) {
		mPresetID = presetID;
		mChildAudioAssignments = childAudioAssigments;
		// A null list becomes an empty ArrayList so addChildAudioAssignment works on a new preset;
		// a list passed in is kept and changed directly, not copied.
		if (childAudioAssigments == null) {
			mChildAudioAssignments = new ArrayList<AudioAssignmentBase>();
		}
	}

	public String getPresetID() {
		return mPresetID;
	}

	public void setPresetID(String presetID) {
		mPresetID = presetID;
	}

	public List<AudioAssignmentBase> getChildAudioAssignments() {
		return mChildAudioAssignments;
	}

	public void setChildAudioAssignments(
			List<AudioAssignmentBase> childAudioAssignments) {
		mChildAudioAssignments = childAudioAssignments;
	}
	
	public void addChildAudioAssignment(AudioAssignmentBase audioAssignment) {
		mChildAudioAssignments.add(audioAssignment);
	}
	
	public void removeChildAudioAssignment(AudioAssignmentBase audioAssignment) {
		// Drops only the first equal entry, so an assignment added twice needs two removals.
		mChildAudioAssignments.remove(audioAssignment);
	}
}
