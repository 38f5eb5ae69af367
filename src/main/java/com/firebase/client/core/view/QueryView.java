/*
 * Maintains the part of a query location's children that passes the query's start, end and limit
 * parameters, and turns raw child changes into the events that part should raise. filterChanges
 * builds name-and-priority predicates from the parameters, adds a boundary predicate when a limit
 * is set, applies each change to the inherited snapshotNode, then walks the full new snapshot to
 * pull children into or out of the window. getChildRelevance reuses filterChanges as a trial run
 * and restores snapshotNode afterwards.
 */
package com.firebase.client.core.view;

import com.firebase.client.Query;
import com.firebase.client.core.Constants;
import com.firebase.client.core.Context;
import com.firebase.client.core.Path;
import com.firebase.client.core.SnapshotHolder;
import com.firebase.client.core.utilities.Tree;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.NodePriority;
import com.firebase.client.utilities.tuple.NameAndPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryView extends View {

    /**
     * Starts from an empty node instead of the given snapshot and fills itself by processing
     * changes generated from that snapshot, rather than taking the snapshot whole.
     */
    public QueryView(Query query, Node snapshot, Context context) {
        super(query, EmptyNode.Empty(), context);

        List<Change> changes = generateChangesForSnapshot(snapshot);
        processChanges(snapshot, changes);
    }

    /**
     * Predicts, for each child, whether applying serverUpdate at path to the server tree would
     * make it enter, leave or stay in this view: it records current children, runs filterChanges
     * on the diff of the hypothetical tree, compares the result, and restores snapshotNode.
     */
    public Map<ChildName, ViewState> getChildRelevance(Path path,
                                                       Node serverUpdate,
                                                       SnapshotHolder serverNode) {
        // Every child the view holds now starts as IN_VIEW; the passes below add or downgrade
        // entries.
        final Map<ChildName, ViewState> childRelevance = new HashMap<ChildName, ViewState>();
        if (!snapshotNode.isLeafNode()) {
            ((ChildrenNode) snapshotNode).forEachChild(new ChildrenNode.ChildVisitor() {
                @Override
                public void visitChild(ChildName childName, Node childNode) {
                    childRelevance.put(childName, ViewState.IN_VIEW);
                }
            });
        }

        // Kept so the trial below can be undone; filterChanges replaces snapshotNode as it applies
        // changes.
        Node previousSnapshot = this.snapshotNode;

        Node previousServerNode = serverNode.getRootNode();
        Tree<Boolean> toKeep = new Tree<Boolean>();
        toKeep.subTree(query.getPath()).setValue(true);
        // Apply the update at its path to the current server tree so the differ sees it rooted like
        // the server tree.
        Node updateTree = previousServerNode.updateChild(path, serverUpdate);
        SnapshotDiffer.diff(previousServerNode,
                updateTree,
                path,
                toKeep,
                new SnapshotDiffer.DiffListener() {
                    @Override
                    public void onDiff(Path path,
                                       Node snapshot,
                                       List<Change> changes) {
                        // Only changes at the query's own path are applied to this view
                        if (changes != null && path.equals(query.getPath())) {
                            // The returned event list is discarded; only the resulting
                            // snapshotNode is read below.
                            filterChanges(snapshot, changes);
                        }
                    }
                });

        if (!this.snapshotNode.isLeafNode()) {
            ((ChildrenNode) this.snapshotNode).forEachChild(new ChildrenNode.ChildVisitor() {
                @Override
                public void visitChild(ChildName childName, Node childNode) {
                    // Children present only after the trial are entering; for example a view of
                    // {a, b} that becomes {b, c} gives c ENTERING_VIEW, b IN_VIEW and, after the
                    // next loop, a LEAVING_VIEW.
                    if (!childRelevance.containsKey(childName)) {
                        childRelevance.put(childName, ViewState.ENTERING_VIEW);
                    }
                }
            });

            // Now go through, and for any empty snapshots, mark them as leaving
            for (Map.Entry<ChildName, ViewState> entry : childRelevance.entrySet()) {
                // This also catches children recorded as IN_VIEW that the trial removed.
                if (this.snapshotNode.getImmediateChild(entry.getKey()).isEmpty()) {
                    entry.setValue(ViewState.LEAVING_VIEW);
                }
            }
        } else {
            // A leaf result holds no children, so every child the view held before is leaving.
            for (Map.Entry<ChildName, ViewState> entry : childRelevance.entrySet()) {
                entry.setValue(ViewState.LEAVING_VIEW);
            }
        }

        // Undo the trial so callers see the view unchanged.
        this.snapshotNode = previousSnapshot;

        return childRelevance;
    }

    /**
     * True only when the view currently holds a non-empty child under that key; children outside
     * the query's window read as absent.
     */
    public boolean hasChild(String childKey) {
        return !this.snapshotNode.getImmediateChild(ChildName.fromString(childKey)).isEmpty();
    }

    /**
     * Applies a batch of child changes to snapshotNode under the query's constraints and returns
     * the events to raise. newSnapshot is the complete node at the query's path, used to find the
     * limit boundary and to pull children into or out of the window.
     */
    @Override
    protected List<Change> filterChanges(Node newSnapshot, List<Change> changes) {
        // Returning null here means an empty batch produces no VALUE change.
        if (changes == null || changes.isEmpty()) {
            return null;
        } else {

            // A child is in the window only if every constraint accepts its name and priority.
            List<Constraint> constraints = new ArrayList<Constraint>();
            final QueryParams params = query.getParams();

            if (params.hasStartSet()) {
                if (params.getStartName() != null) {
                    // compareTo < 1 means the start compares no greater than the child, so the
                    // bound is inclusive.
                    final NameAndPriority startPost =
                            new NameAndPriority(ChildName.fromString(params.getStartName()), params.getStartPriority());
                    constraints.add(new Constraint() {
                        @Override
                        public boolean meetsConstraint(ChildName name, NodePriority priority) {
                            return startPost.compareTo(new NameAndPriority(name, priority)) < 1;
                        }
                    });
                }

                // Added whenever a start is set, alongside any name bound, so the child's priority
                // must also compare no lower than the start priority.
                constraints.add(new Constraint() {
                    @Override
                    public boolean meetsConstraint(ChildName name, NodePriority priority) {
                        return params.getStartPriority().compareTo(priority) < 1;
                    }
                });
            }

            if (params.hasEndSet()) {
                if (params.getEndName() != null) {
                    final NameAndPriority endPost =
                            new NameAndPriority(ChildName.fromString(params.getEndName()), params.getEndPriority());
                    constraints.add(new Constraint() {
                        @Override
                        public boolean meetsConstraint(ChildName name, NodePriority priority) {
                            // compareTo > -1 means the end compares no lower than the child, so
                            // this bound is inclusive too.
                            return endPost.compareTo(new NameAndPriority(name, priority)) > -1;
                        }
                    });
                } else if (params.getEndPriority() != null) {
                    // Without an end name, only the priority is bounded.
                    constraints.add(new Constraint() {
                        @Override
                        public boolean meetsConstraint(ChildName name, NodePriority priority) {
                            return params.getEndPriority().compareTo(priority) > -1;
                        }
                    });
                }
            }

            // At most one of these gets set: startDeletingAt when the limit counts from the end,
            // startAddingAt when it counts from a start.
            ChildName startAddingAt = null;
            ChildName startDeletingAt = null;

            // With a limit, find the boundary child and add it as a further constraint
            if (params.hasLimitSet()) {

                // No start: count limit qualifying children walking back from the last, and keep
                // only children at or after the one reached. For children a to e with limit 2 the
                // walk visits e then d, so d is the boundary and a, b, c fail.
                if (!params.hasStartSet()) {
                    startDeletingAt = getLimitName(newSnapshot, constraints, params.getLimit(), true);
                    if (startDeletingAt != null) {
                        final NodePriority priority = newSnapshot.getImmediateChild(startDeletingAt).getPriority();
                        final NameAndPriority startPost = new NameAndPriority(startDeletingAt, priority);

                        constraints.add(new Constraint() {
                            @Override
                            public boolean meetsConstraint(ChildName name, NodePriority priority) {
                                return startPost.compareTo(new NameAndPriority(name, priority)) < 1;
                            }
                        });
                    }
                } else {
                    // With a start: count forward and keep children at or before the one reached.
                    // For a to e starting at b with limit 2 the walk accepts b then c, so c is the
                    // boundary.
                    startAddingAt = getLimitName(newSnapshot, constraints, params.getLimit(), false);

                    if (startAddingAt != null) {
                        final NodePriority priority = newSnapshot.getImmediateChild(startAddingAt).getPriority();
                        final NameAndPriority endPost = new NameAndPriority(startAddingAt, priority);

                        constraints.add(new Constraint() {
                            @Override
                            public boolean meetsConstraint(ChildName name, NodePriority priority) {
                                return endPost.compareTo(new NameAndPriority(name, priority)) > -1;
                            }
                        });
                    }
                }


            }

            // Removals go straight into filteredChanges so they are emitted first; additions,
            // moves and changes wait so their predecessor names reflect the final view.
            Iterator<Change> iterator = changes.iterator();
            List<Change> addedChildren = new ArrayList<Change>();
            List<Change> filteredChanges = new ArrayList<Change>();
            List<Change> changedChildren = new ArrayList<Change>();
            List<Change> movedChildren = new ArrayList<Change>();

            while (iterator.hasNext()) {
                Change change = iterator.next();
                ChildName childKey = change.getChildName();
                Node snapshot = change.getSnapshotNode();

                switch (change.getEventType()) {
                    case CHILD_ADDED:
                        if (meetsConstraints(snapshot, childKey, constraints)) {
                            snapshotNode = snapshotNode.updateImmediateChild(childKey, snapshot);
                            addedChildren.add(change);
                        }
                        break;
                    case CHILD_REMOVED:
                        if (!snapshotNode.getImmediateChild(childKey).isEmpty()) {
                            snapshotNode = snapshotNode.updateImmediateChild(childKey, EmptyNode.Empty());
                            filteredChanges.add(change);
                        }
                        break;
                    case CHILD_CHANGED:
                        // Only children already in the view can change
                        if (!snapshotNode.getImmediateChild(childKey).isEmpty()
                                && meetsConstraints(snapshot, childKey, constraints)) {
                            snapshotNode = snapshotNode.updateImmediateChild(childKey, snapshot);
                            changedChildren.add(change);
                        }
                        break;
                    case CHILD_MOVED:
                        // Four cases: held and still qualifying is a move; held but no longer
                        // qualifying becomes a removal; newly qualifying becomes an addition;
                        // otherwise nothing is raised.
                        boolean oldInOrder = !snapshotNode.getImmediateChild(childKey).isEmpty();
                        boolean inOrder = meetsConstraints(snapshot, childKey, constraints);
                        if (oldInOrder) {
                            if (inOrder) {
                                snapshotNode = snapshotNode.updateImmediateChild(childKey, snapshot);
                                movedChildren.add(change);
                            } else {
                                // The removal carries the node the view held, read before it is
                                // cleared.
                                filteredChanges.add(new Change(Constants.EventType.CHILD_REMOVED,
                                        snapshotNode.getImmediateChild(childKey), childKey));
                                snapshotNode = snapshotNode.updateImmediateChild(childKey, EmptyNode.Empty());
                            }
                        } else {
                            if (inOrder) {
                                snapshotNode = snapshotNode.updateImmediateChild(childKey, snapshot);
                                addedChildren.add(change);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            if (startDeletingAt == null) {
                startDeletingAt = startAddingAt;
            }

            if (startDeletingAt != null) {
                final ChildName startDeletingAtFinal = startDeletingAt;
                final WindowProgress progress = new WindowProgress();

                ChildrenNode useChildren = (ChildrenNode) snapshotNode;
                // oldChildren is the new snapshot at the query path, not the view's previous
                // contents.
                ChildrenNode oldChildren = (ChildrenNode) newSnapshot;
                // Walk in reverse when the boundary came from the limit without a start
                boolean reverse = startAddingAt == null;

                // The view's edge farthest from where the walk begins: its first child for a
                // reverse walk, its last for a forward one; adding starts only after passing it.
                final ChildName startAtFinal = reverse ? useChildren.getFirstChildName() : useChildren.getLastChildName();
                // Worked case, no start, limit 2: view {d, e}, e removed, new snapshot a to d,
                // boundary c. Walking back, d turns adding on, c is added and turns deleting on,
                // and b stops the walk. If instead f were added, the boundary is e, e turns
                // deleting on, d is removed, and c stops the walk.
                oldChildren.forEachChild(new ChildrenNode.ShortCircuitingChildVisitor() {
                    @Override
                    public boolean shouldContinue(ChildName name, Node snapshot) {
                        // An empty view has no edge, so adding starts with the first child
                        // visited.
                        if (!progress.isAdding() && startAtFinal == null) {
                            progress.setAdding(true);
                        }

                        // Once both flags are on the window is settled and the rest of the walk
                        // stops.
                        if (progress.isAdding() && progress.isDeleting()) {
                            return false;
                        } else if (progress.isDeleting()) {
                            filteredChanges.add(new Change(Constants.EventType.CHILD_REMOVED, snapshot, name));
                            snapshotNode = snapshotNode.updateImmediateChild(name, EmptyNode.Empty());
                        } else if (progress.isAdding()) {
                            addedChildren.add(new Change(Constants.EventType.CHILD_ADDED, snapshot, name));
                            snapshotNode = snapshotNode.updateImmediateChild(name, snapshot);
                        }

                        // Flags are set after the current child is handled, so the edge child is
                        // not re-added and the boundary child is handled before deleting begins.
                        if (startAtFinal != null && startAtFinal.equals(name)) {
                            progress.setAdding(true);
                        }

                        if (startDeletingAtFinal.equals(name)) {
                            progress.setDeleting(true);
                        }

                        return true;
                    }
                }, reverse);
            }

            // Predecessors are looked up in the final snapshotNode, after every addition and
            // removal in this batch.
            for (Change change : addedChildren) {
                ChildName afterKey = this.snapshotNode.getPredecessorChildName(change.getChildName(), change.getSnapshotNode());

                filteredChanges.add(new Change(Constants.EventType.CHILD_ADDED,
                        change.getSnapshotNode(),
                        change.getChildName(),
                        afterKey));
            }

            for (Change change : movedChildren) {
                ChildName afterKey = this.snapshotNode.getPredecessorChildName(change.getChildName(), change.getSnapshotNode());
                filteredChanges.add(new Change(Constants.EventType.CHILD_MOVED,
                        change.getSnapshotNode(),
                        change.getChildName(),
                        afterKey));
            }

            for (Change change : changedChildren) {
                ChildName afterKey = this.snapshotNode.getPredecessorChildName(change.getChildName(), change.getSnapshotNode());
                filteredChanges.add(new Change(Constants.EventType.CHILD_CHANGED,
                        change.getSnapshotNode(),
                        change.getChildName(),
                        afterKey));
            }

            // A VALUE change follows only when the view is complete and at least one child event
            // was raised.
            if (complete && filteredChanges.size() > 0) {
                filteredChanges.add(new Change(Constants.EventType.VALUE, snapshotNode));
            }

            return filteredChanges;
        }
    }

    /**
     * Per-child outcome reported by getChildRelevance.
     */
    public enum ViewState {
        ENTERING_VIEW,
        LEAVING_VIEW,
        IN_VIEW,
        OUT_OF_VIEW
    }

    /**
     * True when every constraint accepts the child's name with the given node's priority; an empty
     * list accepts everything.
     */
    private boolean meetsConstraints(Node newSnapshot, ChildName childKey, List<Constraint> constraints) {
        Iterator<Constraint> it = constraints.iterator();
        NodePriority priority = newSnapshot.getPriority();

        while (it.hasNext()) {
            if (!it.next().meetsConstraint(childKey, priority)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Counts children that meet the constraints, in the order cutOff selects (true is the reverse
     * walk used when no start is set), and returns the child on which the count reaches limit.
     * With fewer qualifying children it returns the last qualifying one visited, or null if none
     * qualify or the snapshot is a leaf.
     */
    private ChildName getLimitName(final Node snapshot, final List<Constraint> constraints, final int limit, boolean cutOff) {
        if (snapshot.isLeafNode()) {
            return null;
        }

        final LimitProgress progress = new LimitProgress(limit, null);
        ChildrenNode.ShortCircuitingChildVisitor visitor = new ChildrenNode.ShortCircuitingChildVisitor() {
            @Override
            public boolean shouldContinue(ChildName name, Node snap) {
                if (meetsConstraints(snap, name, constraints)) {
                    progress.setLastChild(name);

                    // Stops the walk as soon as the limit-th qualifying child is recorded.
                    if (progress.decrementLimit()) {
                        return false;
                    }
                }

                return true;
            }
        };

        ((ChildrenNode) snapshot).forEachChild(visitor, cutOff);

        return progress.getLastChild();
    }

    private static class LimitProgress {

        private int limit;
        private ChildName lastChild;

        private LimitProgress(int limit, ChildName lastChild) {
            this.limit = limit;
            this.lastChild = lastChild;
        }

        /**
         * True only on reaching exactly zero; a limit starting at zero or below only moves further
         * down, so it never stops the walk.
         */
        public boolean decrementLimit() {
            --limit;
            return limit == 0;
        }

        public ChildName getLastChild() {
            return lastChild;
        }

        public void setLastChild(ChildName lastChild) {
            this.lastChild = lastChild;
        }
    }

    /**
     * Flags shared with the window-walk visitor: adding turns on after the view's edge, deleting
     * after the limit boundary.
     */
    private static class WindowProgress {

        private boolean adding = false;
        private boolean deleting = false;

        public boolean isAdding() {
            return adding;
        }

        public void setAdding(boolean adding) {
            this.adding = adding;
        }

        public boolean isDeleting() {
            return deleting;
        }

        public void setDeleting(boolean deleting) {
            this.deleting = deleting;
        }

    }

    /**
     * One bound on a child's position, tested with its name and priority.
     */
    private interface Constraint {
        boolean meetsConstraint(ChildName name, NodePriority priority);
    }
}
