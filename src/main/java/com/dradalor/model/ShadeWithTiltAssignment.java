/*
 * A preset assignment for a shade that also tilts, holding a nullable level and tilt plus an
 * optional zone scene. Each field stays null until its setter runs. accept sends it to the
 * visitor's shade-with-tilt method, and the base is built with a null name and the given href.
 */
package com.dradalor.model;

import com.dradalor.model.interfaces.IPresetAssignment;
import com.dradalor.model.interfaces.IPresetAssignmentVisitor;

public class ShadeWithTiltAssignment extends ZoneAssignmentBase implements IPresetAssignment {

	private Integer mLevel;
	private Integer mTilt;

	private ZoneSceneDO mZoneScene;

	public ShadeWithTiltAssignment( String areaHref) {
		super( null, areaHref);
	}

	public Integer getLevel() {
		return mLevel;
	}

	public void setLevel(Integer level) {
		mLevel = level;
	}

	public Integer getTilt() {
		return mTilt;
	}

	public void setTilt(Integer tilt) {
		mTilt = tilt;
	}

	public ZoneSceneDO getZoneScene() { return mZoneScene; }

	public void setZoneScene(ZoneSceneDO zoneScene) { mZoneScene = zoneScene; }

	@Override
	public void accept(IPresetAssignmentVisitor pav) {
		pav.visitShadeWithTiltAssignment(this);
	}
}
