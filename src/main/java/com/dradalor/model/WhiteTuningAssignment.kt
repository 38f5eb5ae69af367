package com.dradalor.model

import com.dradalor.model.interfaces.IPresetAssignment
import com.dradalor.model.interfaces.IPresetAssignmentVisitor
import org.joda.time.Period

/**
 * Preset assignment to change kelvin.
 */
class WhiteTuningAssignment(href: String?) : ZoneAssignmentBase(null, href), IPresetAssignment {

    // This value is actually the brightness, not the kelvin value
    var level: Int? = null

    /**
     * Colour temperature for the preset; level carries the brightness separately.
     */
    var kelvin: Int? = null

    /**
     * Null means no fade duration has been given.
     */
    var fade: Period? = null

    override fun accept(pav: IPresetAssignmentVisitor) {
        pav.visitWhiteTuningAssignment(this)
    }

}
