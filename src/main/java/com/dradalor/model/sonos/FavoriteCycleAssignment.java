/*
 * Preset assignment bound to one speaker. Through accept it hands itself to the visitor's
 * visitFavoriteCycleAssignment, so the work for this kind lives in the visitor rather than here.
 */
package com.dradalor.model.sonos;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

public class FavoriteCycleAssignment extends SingleSpeakerAssignmentBase implements IPresetAssignment{

	
	public FavoriteCycleAssignment(String id, String href,
			SonosPresetInfo sonosPresetInfo, SonosSpeaker speaker) {
		super(id, href, sonosPresetInfo, speaker);
	}

	@Override
	public void accept(IPresetAssignmentVisitor sav) {
		sav.visitFavoriteCycleAssignment(this);
		
	}

}
