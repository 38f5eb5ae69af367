/*
 * A preset assignment that carries one CCO open or closed flag, which starts false. accept hands
 * it to the visitor's CCO method, and the base gets a null name with the given href.
 */
package com.dradalor.model;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

public class CCOAssignment extends ZoneAssignmentBase implements IPresetAssignment {

	private boolean mCCOStateOpen;

	public CCOAssignment( String areaHref) {
		super( null, areaHref);
	}

	public boolean isCCOStateOpen() {
		return mCCOStateOpen;
	}

	public void setCCOStateOpen( boolean ccoState) {
		this.mCCOStateOpen = ccoState;
	}

	@Override
	public void accept(IPresetAssignmentVisitor pav) {
		pav.visitCCOAssignment(this);
	}
}
