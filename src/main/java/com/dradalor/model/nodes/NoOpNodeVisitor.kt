/*
 * A visitor whose every overload, including the NoOpNode one, has an empty body.
 */
package com.dradalor.model.nodes

import com.dradalor.model.properties.IProperty

class NoOpNodeVisitor : INodeVisitor {
    override fun visit(node: INode<Any>) {
    }

    override fun visit(node: NoOpNode) {
    }

    override fun visit(property: IProperty) {
    }
}
