/*
 * Combines an action with a trait visitor, so one object both dispatches itself and updates
 * traits.
 */
package com.dradalor.model.actions.traitActions

import com.dradalor.model.actions.IAction
import com.dradalor.model.actions.IActionVisitor
import com.dradalor.model.traits.ITraitVisitor

interface ITraitAction: IAction, ITraitVisitor {
    /**
     * Default routing shared by implementers unless they override it.
     */
    override fun accept(visitor: IActionVisitor) = visitor.visitTraitAction(this)
    fun accept(visitor: ITraitActionVisitor)
}
