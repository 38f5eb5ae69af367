/*
 * Single-speaker preset assignment whose accept calls the visitor's visitRaiseLowerAssignment,
 * letting the visitor decide what the raise or lower action does for the speaker.
 */
package com.dradalor.model.sonos;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

public class RaiseLowerAssignment extends SingleSpeakerAssignmentBase implements IPresetAssignment{

	public RaiseLowerAssignment(String id, String href,
			SonosPresetInfo sonosPresetInfo, SonosSpeaker speaker) {
		super(id, href, sonosPresetInfo, speaker);
	}

	@Override
	public void accept(IPresetAssignmentVisitor sav) {
		sav.visitRaiseLowerAssignment(this);
	}


}
