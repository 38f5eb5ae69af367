/*
 * Node whose children are traits. Attaching an observer just appends it, so a duplicate is
 * notified twice.
 */
package com.dradalor.model.properties

import com.dradalor.model.nodes.INode
import com.dradalor.model.nodes.INodeObserver
import com.dradalor.model.traits.ITrait

interface IProperty: INode<ITrait<out Any>> {
    override fun attachObserver(observer: INodeObserver) {
        observers.add(observer)
    }
}
