/*
 * Collects nodes starting from a root. It suspends, so it must be called from a coroutine.
 */
package com.dradalor.model.navigation

import com.dradalor.model.nodes.INode

interface INodeFinder {
    suspend fun findNodes(root: INode<Any>): List<INode<*>>
}
