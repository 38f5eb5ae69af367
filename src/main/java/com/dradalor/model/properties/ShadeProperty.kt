/*
 * Models a shade node whose children are traits. Observers are notified whenever the children list
 * is reassigned. The name getter reports the runtime class name and ignores writes. accept passes
 * this node to the visitor.
 */
package com.dradalor.model.properties

import com.dradalor.model.control.IIdentifier
import com.dradalor.model.control.NoOpIdentifier
import com.dradalor.model.nodes.INode
import com.dradalor.model.nodes.INodeObserver
import com.dradalor.model.nodes.INodeVisitor
import com.dradalor.model.traits.ITrait
import kotlin.properties.Delegates

class ShadeProperty: IProperty {
    override var parent: INode<Any>? = null
    /**
     * Notification runs on every reassignment, even when the new list equals the old one.
     */
    override var children: List<ITrait<out Any>> by Delegates.observable(emptyList()){
        _, _, _ -> observers.forEach{it.nodeUpdated()}
    }
    override var name: String
        get() = javaClass.name
        set(value) {}
    override val identifier: IIdentifier<*> = NoOpIdentifier()
    override var observers: MutableList<INodeObserver> = mutableListOf()
    override fun accept(visitor: INodeVisitor) = visitor.visit(this)
}
