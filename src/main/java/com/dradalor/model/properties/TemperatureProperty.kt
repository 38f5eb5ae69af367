/*
 * Defines a property node whose children are traits and which notifies its registered observers
 * whenever the child list is reassigned. Visitors are sent back to it through accept, and it
 * carries a no-op identifier.
 */
package com.dradalor.model.properties

import com.dradalor.model.control.IIdentifier
import com.dradalor.model.control.NoOpIdentifier
import com.dradalor.model.nodes.INode
import com.dradalor.model.nodes.INodeObserver
import com.dradalor.model.nodes.INodeVisitor
import com.dradalor.model.traits.ITrait
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TemperatureProperty : IProperty {
    override var name: String
        get() {
            return this::class.java.name
        }
        set(value) {}

    override var observers: MutableList<INodeObserver> = mutableListOf()

    override fun attachObserver(observer: INodeObserver) {
        super.attachObserver(observer)
    }

    override var parent: INode<Any>? = null

    override var children: List<ITrait<out Any>> by object : ObservableProperty<List<ITrait<out Any>>>(emptyList()) {
        // Fires on every reassignment, including each += from a builder, even when the new list
        // equals the old one.
        override fun afterChange(property: KProperty<*>, oldValue: List<ITrait<out Any>>, newValue: List<ITrait<out Any>>) {
            observers.forEach { it.nodeUpdated() }
        }
    }

    override fun accept(visitor: INodeVisitor) {
        visitor.visit(this)
    }

    override val identifier: IIdentifier<*> = NoOpIdentifier()
}
