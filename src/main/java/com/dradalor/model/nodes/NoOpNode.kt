/*
 * A placeholder node that keeps only its parent. Its children and name always read as empty and
 * ignore writes. attachObserver and accept do nothing, so a visitor is never called through this
 * node.
 */
package com.dradalor.model.nodes

import com.dradalor.model.control.IIdentifier
import com.dradalor.model.control.NoOpIdentifier

class NoOpNode(
    override var parent: INode<Any>?
) : INode<Any> {
    override var observers: MutableList<INodeObserver> = mutableListOf()
    override var children: List<Any>
        get() = listOf()
        set(value) {}
    /**
     * A new NoOpIdentifier is built on every read.
     */
    override val identifier: IIdentifier<*>
        get() = NoOpIdentifier()
    override var name: String
        get() = ""
        set(value) {}

    override fun attachObserver(observer: INodeObserver) {}

    override fun accept(visitor: INodeVisitor) {}
}
