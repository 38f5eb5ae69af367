/*
 * A tree node with a parent, a typed children list, a name, an observer list and an identifier.
 * attachObserver registers observers, and accept hands the node to a visitor.
 */
package com.dradalor.model.nodes

import com.dradalor.model.control.IIdentifiable
import com.dradalor.model.control.IIdentifier

interface INode<T> : IIdentifiable {
    var parent: INode<Any>?
    var children: List<T>
    var name: String
    var observers: MutableList<INodeObserver>
    override val identifier: IIdentifier<*>

    fun attachObserver(observer: INodeObserver)
    fun accept(visitor: INodeVisitor)
}
