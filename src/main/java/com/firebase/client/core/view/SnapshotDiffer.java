/*
 * Computes the events needed to turn one data tree into another at a given path and reports them
 * through a DiffListener. diff() first diffs the subtree under the path. diffRecursive() then
 * calls diffChildrenRecursive(), which walks both children lists in their iteration order and
 * sorts each child into removed, added, moved or changed lists. Those lists become change events,
 * and descendants are diffed on the way. propagateDiffUpward() then reports the same change to
 * each ancestor. The mask and listener are held per instance, so each diff() call builds its own
 * differ.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Constants;
import com.firebase.client.core.Path;
import com.firebase.client.core.utilities.Tree;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.NodeUtilities;
import com.firebase.client.utilities.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes the child, move, and change events to get from one Node to another, including
 * priority changes.
 */
public class SnapshotDiffer {
    private DiffListener callback;
    /**
     * When null, every path gets a full change list; otherwise a path gets one only if its subtree
     * in the mask is non-empty.
     */
    private Tree diffMask;

    private SnapshotDiffer(Tree diffMask, DiffListener callback) {
        this.diffMask = diffMask;
        this.callback = callback;
    }

    /**
     * Compute a diff between subPath in oldNode and subPath in newNode.
     */
    public static void diff(Node oldNode, Node newNode, Path subPath, Tree diffMask, DiffListener callback) {
        // Both lookups are made from the same roots so old and new are compared at the same
        // subPath.
        Node oldChild = oldNode.getChild(subPath);
        Node newChild = newNode.getChild(subPath);
        SnapshotDiffer differ = new SnapshotDiffer(diffMask, callback);
        boolean childrenChanged = differ.diffRecursive(subPath, oldChild, newChild);
        // Priority is compared only when both sides exist; an appearing or vanishing child is
        // already covered by childrenChanged.
        boolean priorityChanged = !oldChild.isEmpty() && !newChild.isEmpty() && oldChild.getPriority().compareTo(newChild.getPriority()) != 0;
        if (childrenChanged || priorityChanged) {
            // Ancestors are told only when something under or at subPath actually differed.
            differ.propagateDiffUpward(subPath, oldNode, newNode, childrenChanged, priorityChanged);
        }
    }

    /**
     * Returns whether content differs, ignoring the node's own priority. Even so, a priority-only
     * difference still fires onDiff with a null change list so listeners can react to the move.
     */
    private boolean diffRecursive(Path path, Node oldNode, Node newNode) {
        boolean changesMade = false;
        ArrayList<Change> children = new ArrayList<Change>();
        if (oldNode.equals(newNode)) {
            changesMade = false;
        } else if (oldNode.isLeafNode() && newNode.isLeafNode()) {
            // Two leaves differ only if their values differ; no child changes are collected for
            // them.
            changesMade = !oldNode.getValue().equals(newNode.getValue());
        } else if (oldNode.isLeafNode()) {
            // A leaf turning into a node with children is diffed against an empty node, so every
            // new child is reported as added, and the node counts as changed even if no child
            // event results.
            diffChildrenRecursive(path, (ChildrenNode) EmptyNode.Empty(), (ChildrenNode) newNode, children);
            changesMade = true;
        } else if (newNode.isLeafNode()) {
            diffChildrenRecursive(path, (ChildrenNode) oldNode, (ChildrenNode) EmptyNode.Empty(), children);
            changesMade = true;
        } else {
            changesMade = diffChildrenRecursive(path, (ChildrenNode) oldNode, (ChildrenNode) newNode, children);
        }
        if (changesMade) {
            // Fires after the children were diffed, so callbacks for deeper paths arrive before
            // this path's callback.
            callback.onDiff(path, newNode, children);
        } else if (oldNode.getPriority().compareTo(newNode.getPriority()) != 0) {
            callback.onDiff(path, newNode, null);
        }
        return changesMade;
    }

    /**
     * Merge-walks both children in iteration order, one entry from each side at a time, and fills
     * outChanges with removes, then adds, then moves, then changes. For example, with old order
     * [a, b] and new order [b, a], where old a sorts before new b: a is first held as removed, b
     * matches and is diffed, then new a meets the null old side (cmp 1), finds a in
     * updateRemovedIndex and becomes a move, and its removed slot is set to null.
     */
    private boolean diffChildrenRecursive(Path path, ChildrenNode oldChildren, ChildrenNode newChildren, List<Change> outChanges) {
        boolean changesFound = false;
        // With no mask entry under this path, the walk only needs to learn whether anything
        // changed, so it can stop at the first difference.
        boolean lastPass = diffMask == null || !diffMask.subTree(path).isEmpty();

        // Track lists of new and removed nodes separately
        List<Map.Entry<ChildName, Node>> updateAdded = new ArrayList<Map.Entry<ChildName, Node>>();
        List<Map.Entry<ChildName, Node>> updateRemoved = new ArrayList<Map.Entry<ChildName, Node>>();
        List<Pair<Map.Entry<ChildName, Node>, Map.Entry<ChildName, Node>>> updateMovedOrChanged =
                new ArrayList<Pair<Map.Entry<ChildName, Node>, Map.Entry<ChildName, Node>>>();

        // The list of nodes that have actually changed or moved
        List<Map.Entry<ChildName, Node>> updateChanged = new ArrayList<Map.Entry<ChildName, Node>>();

        // The key indexes at which we were inserted into the add and remove lists, respectively.
        Map<ChildName, Integer> updateAddedIndex = new HashMap<ChildName, Integer>();
        Map<ChildName, Integer> updateRemovedIndex = new HashMap<ChildName, Integer>();

        Iterator<Map.Entry<ChildName, Node>> oldChildIterator = oldChildren.iterator();
        Iterator<Map.Entry<ChildName, Node>> newChildIterator = newChildren.iterator();

        Map.Entry<ChildName, Node> lastOldChild = oldChildIterator.hasNext() ? oldChildIterator.next() : null;
        Map.Entry<ChildName, Node> lastNewChild = newChildIterator.hasNext() ? newChildIterator.next() : null;

        // The loop condition keeps going on a full pass, but ends as soon as a change is found on
        // a check-only pass.
        do {
            int cmp;
            if (lastOldChild == null && lastNewChild == null) {
                break;
            }
            // compareChildren sorts a null entry after any child
            cmp = compareChildren(lastOldChild, lastNewChild);
            // The old child sorts first, so it has no match at this position.
            if (cmp < 0) {
                // Removal

                // See if this node was already added at a different position
                if (updateAddedIndex.containsKey(lastOldChild.getKey())) {
                    // The same name was already seen on the new side, so this is a reorder rather
                    // than a removal.
                    int movedFromIndex = updateAddedIndex.get(lastOldChild.getKey());
                    // Mark both as moved
                    updateMovedOrChanged.add(new Pair<Map.Entry<ChildName, Node>, Map.Entry<ChildName, Node>>(lastOldChild, updateAdded.get(movedFromIndex)));

                    // Remove this entry from the updateAdded list so we don't double-count a move
                    updateAdded.set(movedFromIndex, null);

                    // The nulled slot tells the emitting loops to skip this entry.
                    changesFound = true;
                } else {
                    // Keep track of this
                    updateRemovedIndex.put(lastOldChild.getKey(), updateRemoved.size());
                    updateRemoved.add(lastOldChild);  // Since we advance from left to right, this means it was removed
                }
                // Only the old side advances; the current new child is compared again next round.
                lastOldChild = oldChildIterator.hasNext() ? oldChildIterator.next() : null;
            } else {
                if (cmp > 0) {
                    // Child was added


                    if (updateRemovedIndex.containsKey(lastNewChild.getKey())) {
                        // The name was met earlier on the old side and held as removed, so it is
                        // paired as a move.
                        int movedFromIndex = updateRemovedIndex.get(lastNewChild.getKey());
                        // Mark both as moved
                        updateMovedOrChanged.add(new Pair<Map.Entry<ChildName, Node>, Map.Entry<ChildName, Node>>(updateRemoved.get(movedFromIndex), lastNewChild));

                        // Remove this entry from the updateRemoved list so we don't double-count a move
                        updateRemoved.set(movedFromIndex, null);

                        changesFound = true;
                    } else {
                        // Remember where it was added in case it is removed at a different position later
                        updateAddedIndex.put(lastNewChild.getKey(), updateAdded.size());
                        updateAdded.add(lastNewChild);  // Since we advance from left to right, this means it was added
                    }

                    // Only the new side advances.
                    lastNewChild = newChildIterator.hasNext() ? newChildIterator.next() : null;
                } else {
                    // children are same!
                    // A child whose priority changed is diffed once, in the move loop below
                    boolean childChanged = lastOldChild.getValue().getPriority().compareTo(lastNewChild.getValue().getPriority()) == 0
                            && diffRecursive(path.child(lastNewChild.getKey().asString()), lastOldChild.getValue(), lastNewChild.getValue());
                    // childChanged is false whenever priorities differ, so a child is never diffed
                    // twice.
                    if (childChanged) {
                        updateChanged.add(lastNewChild);
                        changesFound = true;
                    }

                    // Check if we were moved
                    if (lastOldChild.getValue().getPriority().compareTo(lastNewChild.getValue().getPriority()) != 0) {
                        // The same name with a new priority is treated as a move; its content is
                        // diffed later in the move loop.
                        updateMovedOrChanged.add(new Pair<Map.Entry<ChildName, Node>, Map.Entry<ChildName, Node>>(lastOldChild, lastNewChild));
                        changesFound = true;
                    }

                    lastOldChild = oldChildIterator.hasNext() ? oldChildIterator.next() : null;
                    lastNewChild = newChildIterator.hasNext() ? newChildIterator.next() : null;
                    continue; // Only the checks above mark a matching child as changed
                }
            }
            // Every removal, addition or move found by the walk counts as a change.
            changesFound = true;
        } while (lastPass || !changesFound);

        if (!lastPass && changesFound) {
            // Stopped early: the caller only needs to know that something changed
            return true;
        }

        // Events are appended in this fixed order for listeners that rely on it.
        if (changesFound) {
            // We enqueue removes first, then adds, then changes
            for (int i = 0; i < updateRemoved.size(); ++i) {
                Map.Entry<ChildName, Node> removedChild = updateRemoved.get(i);
                // Null marks an entry that was turned into a move.
                if (removedChild == null) {
                    continue;
                }
                Path childPath = path.child(removedChild.getKey().asString());
                // Diffing the removed child against empty fires onDiff for each of its descendants
                // before the parent gets CHILD_REMOVED.
                diffRecursive(childPath, removedChild.getValue(), EmptyNode.Empty());
                outChanges.add(new Change(Constants.EventType.CHILD_REMOVED, removedChild.getValue(), removedChild.getKey()));
            }

            for (int i = 0; i < updateAdded.size(); ++i) {
                Map.Entry<ChildName, Node> addedChild = updateAdded.get(i);
                if (addedChild == null) {
                    continue;
                }
                Path childPath = path.child(addedChild.getKey().asString());
                // The predecessor is looked up in the new children, so the event carries the
                // child's new position.
                ChildName prevName = newChildren.getPredecessorChildName(addedChild.getKey(), addedChild.getValue());
                diffRecursive(childPath, EmptyNode.Empty(), addedChild.getValue());
                outChanges.add(new Change(Constants.EventType.CHILD_ADDED, addedChild.getValue(), addedChild.getKey(), prevName));
            }

            for (int i = 0; i < updateMovedOrChanged.size(); ++i) {
                Pair<Map.Entry<ChildName, Node>, Map.Entry<ChildName, Node>> pair = updateMovedOrChanged.get(i);
                Map.Entry<ChildName, Node> oldChild = pair.getFirst();
                Map.Entry<ChildName, Node> newChild = pair.getSecond();
                Path changePath = path.child(newChild.getKey().asString());
                ChildName prevName2 = newChildren.getPredecessorChildName(newChild.getKey(), newChild.getValue());
                // A moved child always gets CHILD_MOVED; if its content also differs it is added
                // to updateChanged, so its CHILD_CHANGED comes after all moves.
                outChanges.add(new Change(Constants.EventType.CHILD_MOVED, newChild.getValue(), newChild.getKey(), prevName2));
                boolean childChanged = diffRecursive(changePath, oldChild.getValue(), newChild.getValue());
                if (childChanged) {
                    updateChanged.add(newChild);
                }
            }

            // This holds both same-position changes from the walk and moved children whose content
            // changed.
            for (int i = 0; i < updateChanged.size(); ++i) {
                Map.Entry<ChildName, Node> changed = updateChanged.get(i);
                ChildName prevName3 = newChildren.getPredecessorChildName(changed.getKey(), changed.getValue());
                outChanges.add(new Change(Constants.EventType.CHILD_CHANGED, changed.getValue(), changed.getKey(), prevName3));
            }
        }

        return changesFound;
    }

    /**
     * A null entry means that side's iterator ran out, so the other side's child sorts first.
     * Equal names match even if their priorities differ, which is how a moved child is paired.
     */
    private int compareChildren(Map.Entry<ChildName, Node> left, Map.Entry<ChildName, Node> right) {
        if (left == null) {
            return 1;
        } else if (right == null) {
            return -1;
        } else if (left.getKey().equals(right.getKey())) {
            return 0;
        } else {
            return NodeUtilities.nameAndPriorityCompare(left.getKey(), left.getValue().getPriority(), right.getKey(), right.getValue().getPriority());
        }
    }

    /**
     * Walks from diffPath up through each ancestor that has a parent and reports the child at each
     * step to its parent. For example, if only the priority of /a/b changed, /a gets CHILD_MOVED
     * for b, and the root then gets CHILD_CHANGED for a.
     */
    private void propagateDiffUpward(Path diffPath, Node oldNode, Node newNode, boolean childChanged, boolean priorityChanged) {
        Path currentPath = diffPath;
        while (currentPath.getParent() != null) {
            Node oldChild = oldNode.getChild(currentPath);
            Node newChild = newNode.getChild(currentPath);
            Path parent = currentPath.getParent();
            // Masked-out ancestors get no callback, but the walk still goes on to higher ones.
            if (diffMask == null || !diffMask.subTree(parent).isEmpty()) {
                Node toIterate = newNode.getChild(parent);
                ArrayList<Change> children = new ArrayList<Change>();
                ChildName key = ChildName.fromString(currentPath.getBack());
                // An added or removed child at the first level stays that way for higher levels
                // only if the ancestor itself was empty or became empty.
                if (oldChild.isEmpty()) {
                    ChildName prevName = toIterate.getPredecessorChildName(key, newChild);
                    children.add(new Change(Constants.EventType.CHILD_ADDED, newChild, key, prevName));
                } else if (newChild.isEmpty()) {
                    children.add(new Change(Constants.EventType.CHILD_REMOVED, oldChild, key));
                } else {
                    ChildName prevName2 = toIterate.getPredecessorChildName(key, newChild);
                    if (priorityChanged) {
                        children.add(new Change(Constants.EventType.CHILD_MOVED, newChild, key, prevName2));
                    }
                    if (childChanged) {
                        children.add(new Change(Constants.EventType.CHILD_CHANGED, newChild, key, prevName2));
                    }
                }
                callback.onDiff(parent, toIterate, children);
            }
            // A child's priority change is a content change for every ancestor above its parent.
            if (priorityChanged) {
                childChanged = true;
                priorityChanged = false;
            }
            currentPath = parent;
        }
    }

    /**
     * Receives the path, the new node there and its child events, or null when only that node's
     * priority changed.
     */
    public interface DiffListener {
        void onDiff(Path diffPath, Node newData, List<Change> changes);

    }

}
