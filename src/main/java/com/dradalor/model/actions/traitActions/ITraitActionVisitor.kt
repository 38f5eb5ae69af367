/*
 * A double-dispatch target with one overload for each concrete trait action class.
 */
package com.dradalor.model.actions.traitActions

interface ITraitActionVisitor{
    fun visit(action: DecreaseAction)
    fun visit(action: IncreaseAction)
    fun visit(action: MaximizeAction)
    fun visit(action: MinimizeAction)
    fun visit(action: SetValueAction)
    fun visit(action: ToggleAction)
}
