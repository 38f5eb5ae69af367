/*
 * Holds a shade preset assignment with a nullable level, tilt and zone scene, and passes itself to
 * the matching visitor method.
 */
package com.dradalor.model

import com.dradalor.model.interfaces.IPresetAssignment
import com.dradalor.model.interfaces.IPresetAssignmentVisitor

class ShadeWithTiltWhenClosedAssignment(href: String?) : ZoneAssignmentBase(null, href), IPresetAssignment {

    var level: Int? = null
    var tilt: Int? = null
    var zoneScene: ZoneSceneDO? = null

    override fun accept(pav: IPresetAssignmentVisitor) {
        pav.visitShadeWithTiltWhenClosedAssignment(this)
    }

}
