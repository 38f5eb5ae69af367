/*
 * Holds a preset assignment that links an area scene to an assignable resource by href, and passes
 * itself to the visitor's area scene method.
 */
package com.dradalor.model

import com.dradalor.model.interfaces.IPresetAssignment
import com.dradalor.model.interfaces.IPresetAssignmentVisitor

class AreaSceneAssignment(href: String?) : DradalorDomainObjectBase(null, href), IPresetAssignment {

    var assignableResourceHref: String? = null
    var areaSceneHref: String? = null
    var parentHref: String? = null

    override fun accept(pav: IPresetAssignmentVisitor) {
        pav.visitAreaSceneAssignment(this)
    }

}
