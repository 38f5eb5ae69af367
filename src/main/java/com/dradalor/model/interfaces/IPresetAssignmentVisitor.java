/*
 * A visitor over the preset assignment types. Each assignment's accept calls the one method here
 * that matches its class, so code that handles a list of assignments can branch by type without
 * casts or instanceof checks. Adding a new assignment type means adding a method here and
 * implementing it in every visitor, and the compiler then enforces this. The methods return
 * nothing, so any result has to be gathered in the visitor's own state.
 */
package com.dradalor.model.interfaces;

import com.dradalor.model.AreaSceneAssignment;
import com.dradalor.model.CCOAssignment;
import com.dradalor.model.DimmedAssignment;
import com.dradalor.model.ShadeAssignment;
import com.dradalor.model.ShadeWithTiltAssignment;
import com.dradalor.model.ShadeWithTiltWhenClosedAssignment;
import com.dradalor.model.SpectrumTuningAssignment;
import com.dradalor.model.SwitchedAssignment;
import com.dradalor.model.TiltOnlyAssignment;
import com.dradalor.model.WhiteTuningAssignment;
import com.dradalor.model.sonos.FavoriteCycleAssignment;
import com.dradalor.model.sonos.NextTrackAssignment;
import com.dradalor.model.sonos.PauseAssignment;
import com.dradalor.model.sonos.PlayPauseToggleAssignment;
import com.dradalor.model.sonos.RaiseLowerAssignment;
import com.dradalor.model.sonos.SonosPlayAssignment;

public interface IPresetAssignmentVisitor {
	void visitAreaSceneAssignment(AreaSceneAssignment asa);
	void visitDimmedAssignment(DimmedAssignment da);
	void visitSwitchedAssignment(SwitchedAssignment sa);
	void visitShadeAssignment(ShadeAssignment sa);
	void visitShadeWithTiltAssignment(ShadeWithTiltAssignment swta);
	void visitShadeWithTiltWhenClosedAssignment(ShadeWithTiltWhenClosedAssignment swtwca);
	void visitCCOAssignment(CCOAssignment ca);
	void visitSpectrumTuningAssignment(SpectrumTuningAssignment sta);
	void visitWhiteTuningAssignment(WhiteTuningAssignment wta);
	void visitTiltOnlyAssignment(TiltOnlyAssignment toa);
	/**
	 * The methods from here on take types from the sonos package rather than the main model
	 * package.
	 */
	void visitPlayPauseToggleAssignment(PlayPauseToggleAssignment pptpa);
	void visitPlayAssignment(SonosPlayAssignment spa);
	void visitPauseAssignment(PauseAssignment pa);
	void visitNextTrackAssignment(NextTrackAssignment nta);
	void visitRaiseLowerAssignment(RaiseLowerAssignment rla);
	void visitFavoriteCycleAssignment(FavoriteCycleAssignment fca);
}
