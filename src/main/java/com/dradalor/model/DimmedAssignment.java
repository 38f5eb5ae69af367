/*
 * A preset assignment for a dimmed zone that holds a level and a fade Period. Both are nullable
 * and stay unset until their setters run. accept routes it to the visitor's dimmed method, and the
 * base gets a null name and the href.
 */
package com.dradalor.model;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

import org.joda.time.Period;

public class DimmedAssignment extends ZoneAssignmentBase implements IPresetAssignment {

	private Integer mLevel;
	private Period mFade;

	public DimmedAssignment(String areaHref) {
		super(null, areaHref);
	}

	public Integer getLevel() {
		return mLevel;
	}

	public void setLevel(Integer level) {
		mLevel = level;
	}

	public Period getFade() {
		return mFade;
	}

	public void setFade(Period fade) {
		mFade = fade;
	}

	@Override
	public void accept(IPresetAssignmentVisitor pav) {
		pav.visitDimmedAssignment(this);
	}
}
