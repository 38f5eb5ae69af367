/*
 * Visitor over action kinds, with one callback for trait actions.
 */
package com.dradalor.model.actions

import com.dradalor.model.actions.traitActions.ITraitAction

interface IActionVisitor{
    fun visitTraitAction(traitAction: ITraitAction)
}
