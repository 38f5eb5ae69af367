/*
 * Visits nodes and properties. The NoOpNode overload defaults to an empty body, so implementers
 * may leave it out.
 */
package com.dradalor.model.nodes

import com.dradalor.model.properties.IProperty

interface INodeVisitor {
    fun visit(node: INode<Any>)
    fun visit(node: NoOpNode) {}

    fun visit(property: IProperty)
}
