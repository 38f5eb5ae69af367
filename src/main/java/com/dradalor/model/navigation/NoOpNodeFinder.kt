/*
 * Ignores the root and always returns an empty list.
 */
package com.dradalor.model.navigation

import com.dradalor.model.nodes.INode

class NoOpNodeFinder : INodeFinder {
    override suspend fun findNodes(root: INode<Any>): List<INode<*>> = listOf()
}
