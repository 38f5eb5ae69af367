/*
 * A preset assignment for a shade that holds a nullable level and an optional zone scene, both
 * empty until set. accept routes it to the visitor's shade method, and the base is built with a
 * null name and the given href.
 */
package com.dradalor.model;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

public class ShadeAssignment extends ZoneAssignmentBase implements IPresetAssignment {

	private Integer mLevel;

	private ZoneSceneDO mZoneScene;

	public ShadeAssignment( String areaHref) {
		super( null, areaHref);
	}

	public Integer getLevel() {
		return mLevel;
	}

	public void setLevel(Integer level) {
		mLevel = level;
	}

	public ZoneSceneDO getZoneScene() { return mZoneScene; }

	public void setZoneScene(ZoneSceneDO zoneScene) { mZoneScene = zoneScene; }

	@Override
	public void accept(IPresetAssignmentVisitor pav) {
		pav.visitShadeAssignment(this);
	}
}
