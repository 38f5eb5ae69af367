package com.dradalor.model.nodes

interface INodeObserver {
    /**
     * The node whose updates this observer receives.
     */
    val nodeObserved: INode<*>
    // called when the observed node updates
    fun nodeUpdated()
}
