/*
 * A children node that keeps two immutable maps over the same children: the inherited one keyed by
 * name, for lookup, and one keyed by name plus priority, which fixes the iteration order.
 * Iteration, visiting, first and last child, and predecessor lookup all read the sorted map. Every
 * update builds a new instance with both maps changed together.
 */
package com.firebase.client.snapshot;

import com.firebase.client.collection.ImmutableSortedMap;
import com.firebase.client.collection.LLRBNode;
import com.firebase.client.utilities.tuple.NameAndPriority;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
 * ChildrenNode that sorts its children by priority and name.
 */
public class SortedChildrenNode extends ChildrenNode {

    /**
     * Keyed by the child's name together with its current priority, so an entry can only be found
     * again with the priority it was inserted under.
     */
    private ImmutableSortedMap<NameAndPriority, Node> sortedChildren;

    public SortedChildrenNode(NodePriority priority, ImmutableSortedMap<ChildName, Node> children, ImmutableSortedMap<NameAndPriority, Node> sortedChildren) {
        super(priority, children);
        this.sortedChildren = sortedChildren;
    }

    /**
     * Delegates to NameAndPriority.compareTo; this field is public and not final.
     */
    public static Comparator<NameAndPriority> defaultComparator = new Comparator<NameAndPriority>() {
        public int compare(NameAndPriority n1, NameAndPriority n2) {
            return n1.compareTo(n2);
        }
    };

    /**
     * Builds the sorted map by inserting each child once, keeping the source node's priority and
     * name map as they are.
     */
    public static SortedChildrenNode from(ChildrenNode rightChildren) {
        ImmutableSortedMap<NameAndPriority, Node> sortedChildrenTemp = new ImmutableSortedMap<NameAndPriority, Node>(defaultComparator);
        for (Map.Entry<ChildName, Node> entry : rightChildren) {
            Node value = entry.getValue();
            sortedChildrenTemp = sortedChildrenTemp.insert(new NameAndPriority(entry.getKey(), value.getPriority()), value);
        }
        return new SortedChildrenNode(rightChildren.priority, rightChildren.children, sortedChildrenTemp);
    }

    @Override
    public SortedChildrenNode updatePriority(NodePriority priority) {
        // Only this node's own priority changes, so both child maps are shared with the new
        // instance.
        return new SortedChildrenNode(priority, this.children, this.sortedChildren);
    }

    @Override
    public Node updateImmediateChild(ChildName name, Node newChildNode) {
        Node oldChild = getImmediateChild(name);
        ImmutableSortedMap<ChildName, Node> newChildMap = this.children.remove(name);
        // The old entry must be removed under the old child's priority, since that is the key it
        // was stored with; using the new priority would leave a stale entry behind.
        ImmutableSortedMap<NameAndPriority, Node> newSortedChildMap = this.sortedChildren.remove(new NameAndPriority(name, oldChild.getPriority()));
        // An empty replacement leaves the child removed from both maps.
        if (!newChildNode.isEmpty()) {
            newChildMap = newChildMap.insert(name, newChildNode);
            newSortedChildMap = newSortedChildMap.insert(new NameAndPriority(name, newChildNode.getPriority()), newChildNode);
        }
        return new SortedChildrenNode(this.priority, newChildMap, newSortedChildMap);
    }

    @Override
    public ChildName getPredecessorChildName(ChildName key, Node childNode) {
        // The node passed in must carry the child's stored priority, or the lookup key will not
        // match its entry.
        NameAndPriority namePriorityPair = new NameAndPriority(key, childNode.getPriority());
        NameAndPriority predecessor = this.sortedChildren.getPredecessorKey(namePriorityPair);
        // A null result means the child is first in sorted order.
        return predecessor == null ? null : predecessor.getName();
    }

    @Override
    public Iterator<Map.Entry<ChildName, Node>> iterator() {
        final Iterator<Map.Entry<NameAndPriority, Node>> iter = this.sortedChildren.iterator();
        return new Iterator<Map.Entry<ChildName, Node>>() {
            public boolean hasNext() {
                return iter.hasNext();
            }

            public Map.Entry<ChildName, Node> next() {
                final Map.Entry<NameAndPriority, Node> entry = iter.next();
                // Entries are read-only views that expose only the name part of the sorted key.
                return new Map.Entry<ChildName, Node>() {
                    public ChildName getKey() {
                        return entry.getKey().getName();
                    }

                    public Node getValue() {
                        return entry.getValue();
                    }

                    public Node setValue(Node value) {
                        throw new UnsupportedOperationException("setValue called on immutable collection");
                    }
                };
            }

            public void remove() {
                throw new UnsupportedOperationException("remove called on immutable collection");
            }
        };
    }

    /**
     * Visits children in ascending sorted order, passing just the name.
     */
    public void forEachChild(final ChildVisitor visitor) {
        LLRBNode.NodeVisitor<NameAndPriority, Node> nodeVisitor = new LLRBNode.NodeVisitor<NameAndPriority, Node>() {
            public void visitEntry(NameAndPriority key, Node value) {
                visitor.visitEntry(key.getName(), value);
            }
        };
        this.sortedChildren.inOrderTraversal(nodeVisitor);
    }

    @Override
    public void forEachChild(final ShortCircuitingChildVisitor visitor, boolean reverse) {
        LLRBNode.ShortCircuitingNodeVisitor<NameAndPriority, Node> nodeVisitor = new LLRBNode.ShortCircuitingNodeVisitor<NameAndPriority, Node>() {
            public boolean shouldContinue(NameAndPriority key, Node value) {
                return visitor.shouldContinue(key.getName(), value);
            }
        };

        // reverse walks from the last sorted child to the first; the visitor can stop either walk
        // early.
        if (reverse) {
            this.sortedChildren.shortCircuitingReverseOrderTraversal(nodeVisitor);
        } else {
            this.sortedChildren.shortCircuitingInOrderTraversal(nodeVisitor);
        }
    }

    @Override
    public ChildName getFirstChildName() {
        // A null key means there are no children.
        NameAndPriority minKey = this.sortedChildren.getMinKey();
        return minKey != null ? minKey.getName() : null;
    }

    @Override
    public ChildName getLastChildName() {
        NameAndPriority maxKey = this.sortedChildren.getMaxKey();
        return maxKey != null ? maxKey.getName() : null;
    }

}
