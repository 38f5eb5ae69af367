/*
 * Applies an action to a node tree through a new TraitManipulator per call, with the filter taken
 * from the given trait.
 */
package com.dradalor.model.control

import com.dradalor.model.actions.IAction
import com.dradalor.model.changes.ChangeAccumulator
import com.dradalor.model.filters.TraitFilterFactory
import com.dradalor.model.nodes.INode
import com.dradalor.model.traits.ITrait

class ActionHandler(private val action: IAction) {

    /**
     * Shared by every performOn call, so their changes pile up together.
     */
    private val accumulator = ChangeAccumulator()

    fun performOn(node: INode<*>, trait: ITrait<*>) {
        node.accept(TraitManipulator(action, TraitFilterFactory.getFilter(trait), accumulator))
    }
}
