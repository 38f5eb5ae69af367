/*
 * Walks a node tree, applies the action to each trait that passes the optional filter, and records
 * one UPDATE change per applied trait.
 */
package com.dradalor.model.control

import com.dradalor.model.actions.IAction
import com.dradalor.model.changes.ChangeAccumulator
import com.dradalor.model.changes.ChangeTypeEnum
import com.dradalor.model.changes.TraitChange
import com.dradalor.model.filters.ITraitFilter
import com.dradalor.model.nodes.INode
import com.dradalor.model.properties.IProperty
import com.dradalor.model.traits.ITrait
import com.dradalor.model.traits.ITraitVisitor

class TraitManipulator(override val action: IAction, private val traitFilter: ITraitFilter?, override val accumulator: ChangeAccumulator) : IManipulator {

    override fun visit(property: IProperty) {
        // The property is passed as the owning node, so its identifier goes into each change.
        property.children.forEach { trait -> manipulate(trait, property) }
    }

    /**
     * Direct traits are manipulated here, child nodes are visited recursively, and any other child
     * is skipped.
     */
    override fun visit(node: INode<Any>) {
        node.children.forEach { child -> when(child) {
            is ITrait<*> -> manipulate(child, node)
            is INode<*> -> child.accept(this)
            else -> null
        } }
    }

    private fun manipulate(trait: ITrait<*>, node: INode<*>) {
        // A null filter lets every trait through; otherwise the filter visits the trait first and
        // the flag that visit just set decides.
        val matchesFilter = traitFilter?.let { filter ->
            trait.accept(filter)
            filter.filterConditionMet
        } != false

        // Actions that are not trait visitors are never applied and record nothing.
        if (matchesFilter && action is ITraitVisitor) {
            trait.accept(action)

            val nodeIdentifier = node.identifier

            val traitChange = TraitChange(ChangeTypeEnum.UPDATE, trait, nodeIdentifier)

            accumulator
                .add(traitChange)
        }
    }
}
