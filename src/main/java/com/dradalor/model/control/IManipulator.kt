/*
 * Node visitor carrying the action to apply and the accumulator that collects resulting changes.
 */
package com.dradalor.model.control

import com.dradalor.model.actions.IAction
import com.dradalor.model.changes.ChangeAccumulator
import com.dradalor.model.nodes.INodeVisitor

interface IManipulator : INodeVisitor {
    val action: IAction
    val accumulator: ChangeAccumulator
}
