/*
 * Holds a preset assignment that sets only tilt, with an optional zone scene, and passes itself to
 * the visitor's tilt-only method.
 */
package com.dradalor.model

import com.dradalor.model.interfaces.IPresetAssignment
import com.dradalor.model.interfaces.IPresetAssignmentVisitor

class TiltOnlyAssignment(href: String?) : ZoneAssignmentBase(null, href), IPresetAssignment {

    var tilt: Int? = null

    var zoneScene: ZoneSceneDO? = null

    override fun accept(pav: IPresetAssignmentVisitor) {
        pav.visitTiltOnlyAssignment(this)
    }

}
