/*
 * Tracks every listener in a repo as a tree of QueryMap values keyed by path, with one View per
 * QueryParams at each path. Adding a callback creates or reuses a view and asks the connection to
 * listen only when no active default query at this path or above already covers it. Removing a
 * callback walks back up the tree to decide which replacement listens to start and which paths to
 * report. raiseEventsForChange diffs the cached root node against the holder's current root and
 * feeds each changed path's changes to its views. pruneUpdate trims incoming data down to what the
 * views above and below a path can see.
 */
package com.firebase.client.core;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.core.utilities.Tree;
import com.firebase.client.core.utilities.TreeNode;
import com.firebase.client.core.view.Change;
import com.firebase.client.core.view.DefaultView;
import com.firebase.client.core.view.QueryMap;
import com.firebase.client.core.view.QueryParams;
import com.firebase.client.core.view.QueryView;
import com.firebase.client.core.view.SnapshotDiffer;
import com.firebase.client.core.view.View;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.utilities.LogWrapper;
import com.firebase.client.utilities.tuple.NodeAndPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ViewManager keeps track of the views for a repo and is the central point 
 * of orchestration between all the views.  
 *
 */
public class ViewManager {
    private Context ctx;
    private LogWrapper logger;
    /**
     * May be null, which the code treats as offline: no listen or unlisten is sent, and a new view
     * is marked complete at once if cached data at its path is non-empty.
     */
    private PersistentConnection connection;
    
    // Data cache
    private SnapshotHolder data;
    /**
     * Root snapshot as of the last raised events; raiseEventsForChange diffs it against the
     * holder's current root and then replaces it, and updateOldData overwrites it directly.
     */
    private Node oldDataNode;

    // Tree of the current views
    private Tree<QueryMap> viewsTree;

    /**
     * The diff baseline starts at the holder's current root, so the first diff reports only
     * changes made after construction.
     */
    ViewManager(PersistentConnection connection, SnapshotHolder data, Context ctx) {
        this.ctx = ctx;
        this.logger = ctx.getLogger("ViewManager");
        this.connection = connection;
        this.data = data;
        viewsTree = new Tree<QueryMap>();
        oldDataNode = data.getRootNode();
    }
    
    /**
     * Reflects the views tree's emptiness; removeQueries clears a path's value once its QueryMap
     * has no queries left.
     */
    public boolean hasListeners() {
        return !viewsTree.isEmpty();
    }

    public void addEventCallback(Query query, final ListenerContainer container) {
        Path path = query.getPath();
        Tree<QueryMap> tree = viewsTree.subTree(path);
        if(logger.logsDebug()) logger.debug("Adding " + container.toString() + " callback for path: " + path);

        // The QueryMap for a path is created lazily on the first callback there.
        QueryMap queries = tree.getValue();
        if (queries == null) {
            queries = new QueryMap(query.getPath());
            tree.setValue(queries);
        }
        
        // A new QueryParams at this path gets a fresh view seeded from the cached node at the
        // path; a known one just gains the callback.
        if (!queries.contains(query.getParams())) {
            View view = createView(query, data.getNode(path), ctx);

            // The view is stored in the map here, and any listen is issued, before the callback is
            // attached or completeness is decided.
            ensureListening(tree, view);

            view.addCallback(container);
            // The view counts as synced if forEachAncestor, called with the flag true, finds a
            // complete default view, or if there is no connection and cached data at the path is
            // non-empty. Either way it is marked complete without waiting for a listen
            // acknowledgement.
            boolean alreadySynced = tree.forEachAncestor(new Tree.TreeFilter<QueryMap>() {
                @Override
                public boolean filterTreeNode(Tree<QueryMap> tree) {
                    QueryMap value = tree.getValue();
                    if(value != null) {
                        View defaultView = value.getDefaultView();
                        return defaultView != null && defaultView.isComplete();
                    }
                    return false;
                }
            }, true) || (connection == null && !data.getNode(path).isEmpty());
            if (alreadySynced) {
                view.markComplete();
            }
            
        } else {
            // We already have the view, just add our callback
            View view = queries.getView(query.getParams());
            view.addCallback(container);
        }
    }
    
    /**
     * Returns whatever removeQueries returns, or null when no QueryMap exists at the path. A null
     * container clears the params filter, so every query at the path is considered and
     * removeCallback(null) is passed to each view.
     */
    public List<Path> removeEventCallback(Query query, final ListenerContainer container) {
        Path path = query.getPath();
        Tree<QueryMap> tree = viewsTree.subTree(path);
        QueryMap queries = tree.getValue();
        if (queries != null) {
            // null is allowed on removal to remove all callbacks
            QueryParams params = (container != null) ?  query.getParams() : null;
            return removeQueries(queries, params, container);
        } else {
            return null;
        }
    }
    
    /**
     * Replaces the diff baseline, so the next raiseEventsForChange compares against newData.
     */
    void updateOldData(Node newData) {
        this.oldDataNode = newData;
    }
    
    /**
     * True when forEachAncestor finds a QueryMap whose default query is active, since that listen
     * already receives this subtree's data.
     */
    private boolean hasActiveAncestor(Tree<QueryMap> tree) {
        return tree.forEachAncestor(new Tree.TreeFilter<QueryMap>() {
            @Override
            public boolean filterTreeNode(Tree<QueryMap> tree) {
                QueryMap value = tree.getValue();
                return value != null && value.hasActiveDefaultQuery();
            }
        });
    }

    private void ensureListening(Tree<QueryMap> tree, final View view) {
        QueryMap queries = tree.getValue();
        
        // A server listen is needed only when neither this path's default query nor any ancestor's
        // is active.
        if (!queries.hasActiveDefaultQuery() && !hasActiveAncestor(tree)) {
            HashSet<QueryParams> oldActiveQueries = null;

            // The previous param set is copied before the new view is added, because the new
            // listen covers the whole set and the old one is unlistened afterwards.
            if (!queries.isEmpty()) {
                oldActiveQueries = new HashSet<QueryParams>(queries.getParamsSet());
            }

            // Setting the view first makes startListening include its params; the old set is
            // unlistened only after the new listen has been sent.
            queries.set(view.getParams(), view);
            queries.activate(startListening(queries));
            if (oldActiveQueries != null && connection != null) {
                connection.unlisten(view.getQuery().getPath().toString(), oldActiveQueries);
            }
        } else {
            queries.set(view.getParams(), view); // No need to listen
        }
        
        // An active default query here means this path's listen covers everything below, so
        // descendant maps are deactivated.
        if (queries.hasActiveDefaultQuery()) {
            tree.forEachDescendant(new Tree.TreeVisitor<QueryMap>() {
                @Override
                public void visitTree(Tree<QueryMap> tree) {
                    QueryMap value = tree.getValue();
                    if(value != null) value.deactivate();
                }
            });
        }
    }
    
    /**
     * The returned StopListener is handed to the QueryMap through activate; removeQueries later
     * takes it back with removeStopListener.
     */
    private QueryMap.StopListener startListening(final QueryMap queries) {
        if (connection != null) {
            final Path path = queries.getPath();
            // Path, params and default flag are captured now, so later changes to the map do not
            // alter what is unlistened or marked complete.
            final Set<QueryParams> params = new HashSet<QueryParams>(queries.getParamsSet());
            final Boolean isDefault = queries.hasDefaultQuery();
            
            final class StopListener implements QueryMap.StopListener {
                /**
                 * Set by stopListening so that an acknowledgement arriving after the stop is
                 * ignored.
                 */
                public Boolean stopped = false;
                public void stopListening() {
                    this.stopped = true;
                    connection.unlisten(queries.getPath().toString(), params);
                }
            };
            final StopListener stopListener = new StopListener();
            // On error every view at the path raises cancel events and the queries are removed. On
            // success a default query marks the whole subtree complete, while otherwise only the
            // views for the captured params are marked.
            connection.listen(queries, new Firebase.CompletionListener() {
                @Override
                public void onComplete(FirebaseError error, Firebase firebase) {
                    if (error != null) {
                        if (logger.logsDebug()) logger.debug("Adding a listener failed for " + queries.getPath());
                        raiseCancelEvents(queries, error);
                    } else {
                        if (stopListener.stopped) {
                            // We've already been stopped, ignore completion response
                        } else if (isDefault) {
                            markQueriesComplete(path, true);
                        } else {
                            for (QueryParams queryParams : params) {
                                View view = queries.getView(queryParams);
                                if (view != null) {
                                    view.markComplete();
                                }
                            }
                        }
                    }
                }  
            });
            return stopListener;
        } else {
            // Without a connection nothing was listened, so stopping does nothing.
            return new QueryMap.StopListener(){
                @Override
                public void stopListening() {
                    // Noop
                }
            };
        }
    } 
    
    /**
     * Cancellation is delivered through each view, then all queries in the map are dropped so no
     * later data reaches them.
     */
    private void raiseCancelEvents(QueryMap queries, FirebaseError error) {
        Collection<View> views = queries.getViews();
        // View's aren't cancelable, so we have to plumb this through somehow.
        for (View view : views) {
            view.raiseCancelEvents(error);
        }
        // Now remove all the queries to avoid further syncs
        removeQueries(queries);
    }
    
    /**
     * Null params and a null callback make doRemoveQueries consider every query in the map.
     */
    private List<Path> removeQueries(QueryMap queries) {
        return removeQueries(queries, null, null);
    }
    
    /**
     * Remove queries at this level from the map and return the set of paths we should stop listening on as a result.
     * You can optionally pass in a params to only remove that particular query.
     */
    private List<Path> removeQueries(QueryMap queries, QueryParams params, ListenerContainer cb) {
        // First removes the matching queries. Then, if something was removed and no active
        // ancestor covers this subtree, it stops this path's listen, restarts listens below it,
        // and reports those paths.
        Path pathToQueries = queries.getPath();
        Tree<QueryMap> tree = viewsTree.subTree(pathToQueries);
        List<QueryParams> removedQueries = doRemoveQueries(queries, params, cb);
        QueryMap.StopListener stopListener = null;
        // Clearing the tree value is what lets hasListeners become false once all paths are empty.
        if (queries.isEmpty()) {
            tree.setValue(null); // makes empty map collectabe
        }

        if (removedQueries.size() > 0 && !hasActiveAncestor(tree)) {
            Tree<QueryMap> parent = tree.getParent();
            boolean hasOtherQueriesAtPath = false;
            Tree<QueryMap> child = tree;
            // Walks upward, checking whether any QueryView at an ancestor holds the child that
            // leads down toward this path; the first hit ends the search.
            while (!hasOtherQueriesAtPath && parent != null) {
                QueryMap parentQueries = parent.getValue();
                if (parentQueries != null) {
                    String name = child.getName();
                    for (View view : parentQueries.getViews()) {
                        if (hasOtherQueriesAtPath || ((QueryView) view).hasChild(name)) {
                            hasOtherQueriesAtPath = true;
                            break;
                        } else {
                            hasOtherQueriesAtPath = false;
                        }
                    }
                }
                
                child = parent;
                parent = parent.getParent();
            } 
            
            List<Path> removed = null;
            
            // With no active default query left here, collectListeners starts replacement listens
            // below before the old listen is stopped.
            if (!queries.hasActiveDefaultQuery()) {
                stopListener = queries.removeStopListener();
                removed = collectListeners(tree);
                if (stopListener != null) {
                    stopListener.stopListening();
                }
            }
            
            // The collected paths are reported only when no ancestor query still holds this
            // branch; otherwise, and when nothing was removed, null is returned.
            if (!hasOtherQueriesAtPath) {
                return removed;
            }
            
        }
        return null;
    }
    
    /**
     * Recursively activates any inactive map, which starts its listen. A map with a default query
     * contributes just its own path and stops the descent. Otherwise it contributes one path per
     * distinct child key across its views' snapshots plus the results from child tree nodes.
     * Example: views at /a whose snapshots hold x and y give /a/x and /a/y, followed by the paths
     * found deeper in the tree.
     */
    private List<Path> collectListeners(final Tree<QueryMap> tree) {
        final List<Path> newListenerPaths = new ArrayList<Path>();
        QueryMap queries = tree.getValue();
        if (queries != null && !queries.isActive()) {
            queries.activate(startListening(queries));
        }

        if (queries != null && queries.hasDefaultQuery()) {
            newListenerPaths.add(queries.getPath());
        } else {
            if (queries != null) {
                Set<String> keys = new HashSet<String>();
                for (View view : queries.getViews()) {
                    Node snap = view.getSnapshotNode();
                    // Each view's snapshot node is cast to ChildrenNode here, so a snapshot that
                    // is not a ChildrenNode cannot be handled.
                    for (Map.Entry<ChildName, Node> entry : (ChildrenNode)snap) {
                        String key = entry.getKey().asString();
                        if (!keys.contains(key)) {
                            keys.add(key);
                            newListenerPaths.add(queries.getPath().child(key));
                        }
                    }
                }
            }
            
            tree.forEachChild(new Tree.TreeVisitor<QueryMap>() {
                @Override
                public void visitTree(Tree<QueryMap> tree) {
                    List<Path> listeners = collectListeners(tree);
                    newListenerPaths.addAll(listeners);
                }
            });
        }
        
        return newListenerPaths;
    }
    
    /**
     * Removes cb from each matching view, and drops a view's params through the set's iterator
     * only when the view has no callbacks left. Null params or default params match every entry,
     * and otherwise only equal params match. Example: removing a default query's callback calls
     * removeCallback on every view at the path.
     */
    private List<QueryParams> doRemoveQueries(QueryMap queries, QueryParams params, ListenerContainer cb) {
        List<QueryParams> removedParams = new ArrayList<QueryParams>();
        Set<QueryParams> paramsSet = queries.getParamsSet();

        Iterator<QueryParams> iter = paramsSet.iterator();
        while(iter.hasNext()) {
            QueryParams p = iter.next();
            if (params == null || params.isDefault() || p.equals(params)) {
                View view = queries.getView(p);
                view.removeCallback(cb);
                
                if (!view.hasCallbacks()) {
                    iter.remove();
                    removedParams.add(p);
                    // With specific params at most one entry is removed; null params keep scanning
                    // all entries.
                    if (params != null) {
                        // only one query to remove, so we're done, just break
                        break;
                    }
                }
            }
        }
        
        return removedParams;
    }

    private View createView(Query query, Node node, Context ctx) {
        View view;
        // Default params get a DefaultView and all others a QueryView; the pruning and removal
        // code later casts non-default views to QueryView.
        if (query.getParams().isDefault()) {
            view = new DefaultView(query, node, ctx);
        } else {
            view = new QueryView(query, node, ctx);
        }
        return view;
    }

    /**
     * True when the deepest node lastNodeOnPath reaches along the path holds true, which
     * raiseEventsForChange sets only at acknowledged paths.
     */
    private static boolean shouldMarkComplete(Tree<Boolean> completeTree, 
            Path path) {
        TreeNode<Boolean> node = completeTree.lastNodeOnPath(path);
        return node.value != null && node.value;
    }
    
    public void raiseEventsForChange(final Path changePath, List<Path> ackPaths) {
        if(logger.logsDebug()) logger.debug("Raising events for " + changePath.toString());

        // Builds a tree holding true at each acknowledged path, so shouldMarkComplete can ask
        // whether a path lies at or under one.
        Tree<Boolean> completeTree = new Tree<Boolean>();
        for (Path ackPath : ackPaths) {
            Tree<Boolean> tree = completeTree.subTree(ackPath);
            tree.setValue(true);
        }
        final Tree<Boolean> viewsAffectedTree = completeTree;

        // The baseline is swapped before diffing, so calls that raise further events compare
        // against the new root.
        final Node previousDataNode = this.oldDataNode;
        this.oldDataNode = data.getRootNode();
        final Node immutableDataNode = this.oldDataNode;
        
        SnapshotDiffer.diff(previousDataNode, immutableDataNode, changePath, this.viewsTree, 
                new SnapshotDiffer.DiffListener(){
                    @Override
                    public void onDiff(Path changedPath, Node dataNode, List<Change> changes) {
                        if(logger.logsDebug()) logger.debug("Doing onDiff with changes: " + (changes == null ? "null changes" : changes.toString()));
                        if (changePath.contains(changedPath)) {
                            // The changing path contains our current path, it means that our change is
                            // in a parent view.  Meaning we *might* have to mark as complete and then revert
                            boolean affectedTree = shouldMarkComplete(viewsAffectedTree, changedPath);
                            if (affectedTree) {
                                markQueriesComplete(changedPath, false); // Child view needs to be revert
                            }
                            // processChanges does nothing when changes is null or no QueryMap
                            // exists at the changed path.
                            processChanges(changedPath, dataNode, changes);
                            if (affectedTree) {
                                markQueriesComplete(changedPath, true);
                            }
                        } else {
                            processChanges(changedPath, dataNode, changes);
                        }
                    }

        });
        
        // After the diff, views under the change path are marked complete if that path lies under
        // an acknowledged one.
        if (shouldMarkComplete(completeTree, changePath)) {
            markQueriesComplete(changePath, true);
        }
    }
    
    /**
     * Returns the updates to apply, with nodes trimmed to what the listeners can see. If the
     * ancestor pass yields exactly one entry and either that entry's node or newNode is empty, it
     * is returned unchanged. Otherwise an entry for this path is added: the whole node under a
     * default query, a pruned node for non-default queries, or entries for listeners further down
     * when no map exists here.
     */
    public List<NodeAndPath> pruneUpdate(Path path, Node newNode, SnapshotHolder mergedData) {
        List<NodeAndPath> updates = getAncestorUpdate(path, newNode, mergedData);
        if (updates.size() == 1 && (updates.get(0).getNode().isEmpty() || newNode.isEmpty())) {
            // Nothing above us that we care about or nothing to remove, return the update's node
            return updates;
        }
        
        Tree<QueryMap> tree = viewsTree.subTree(path);
        QueryMap value = tree.getValue();
        if (value != null) {
            if (value.hasDefaultQuery()) {
                // Since we have a default query, no need to genuflect to views
                updates.add(new NodeAndPath(newNode, path));
            } else {
                updates.addAll(pruneNonDefaultQuery(value, tree, newNode, mergedData));
            }
        } else {
            updates.addAll(pruneObjectToListeners(newNode, tree, mergedData));
        }
        return updates;
    }

    /**
     * Walks up from the path's parent. The first ancestor with a default query returns a single
     * entry of newNode at the path. A non-default ancestor that reports the branch IN_VIEW or
     * ENTERING_VIEW does the same, while LEAVING_VIEW adds an empty node at the path and the walk
     * continues. The result may be empty.
     */
    private List<NodeAndPath> getAncestorUpdate(Path path,
            Node newNode, SnapshotHolder mergedData) {
        Tree<QueryMap> diffTree = viewsTree.subTree(path);
        Tree<QueryMap> parent = diffTree.getParent();
        ArrayList<NodeAndPath> updates = new ArrayList<NodeAndPath>();
        while (parent != null) {
            QueryMap pParentView = parent.getValue();
            if (pParentView != null) {
                if (pParentView.hasDefaultQuery()) {
                    List<NodeAndPath> val = new ArrayList<NodeAndPath>(); 
                    val.add(new NodeAndPath(newNode, path));
                    return val;
                } else {
                    Map<ChildName, QueryView.ViewState> childRelevance = getChildRelevance(path, pParentView, newNode, mergedData);
                    // diffTree is the ancestor's immediate child on the way down to the path, so
                    // relevance is checked for that branch.
                    String diffTreeName = diffTree.getName();
                    ChildName name = ChildName.fromString(diffTreeName);
                    if (childRelevance.containsKey(name)) {
                        QueryView.ViewState parentVisibility = childRelevance.get(name);
                        if (parentVisibility == QueryView.ViewState.IN_VIEW || parentVisibility == QueryView.ViewState.ENTERING_VIEW) {
                            List<NodeAndPath> val = new ArrayList<NodeAndPath>(); 
                            val.add(new NodeAndPath(newNode, path));
                            return val;
                        } else if (parentVisibility == QueryView.ViewState.LEAVING_VIEW) {
                            updates.add(new NodeAndPath(EmptyNode.Empty(), path)); 
                        }
                    }
                }
            }
            diffTree = parent;
            parent = diffTree.getParent();
        }
        
        return updates;
    }
    
    /**
     * Descends the views tree so that data is emitted only where a QueryMap exists. A default
     * query takes the whole node, a non-default map is pruned by its views, and an empty level
     * recurses into each child tree with newNode's matching child, or an empty node if newNode is
     * a leaf. Example: a single default listener at /a/b and an update at /a of {b:1, c:2} yield
     * one entry, 1 at /a/b.
     */
    private List<NodeAndPath> pruneObjectToListeners(final Node newNode,
            Tree<QueryMap> tree, final SnapshotHolder mergedData) {
        QueryMap value = tree.getValue();
        if (value != null) {
            if (value.hasDefaultQuery()) {
                return Arrays.asList(new NodeAndPath(newNode, tree.getPath()));
            } else {
                return pruneNonDefaultQuery(value, tree, newNode, mergedData);
            }
        } else {
            final List<NodeAndPath> result = new ArrayList<NodeAndPath>();
            tree.forEachChild(new Tree.TreeVisitor<QueryMap>() {
                @Override
                public void visitTree(Tree<QueryMap> pElem) {
                    Node node;
                    if (newNode.isLeafNode()) {
                        node = EmptyNode.Empty();
                    } else {
                        node = newNode.getImmediateChild(ChildName.fromString(pElem.getName()));
                    }
                    result.addAll(pruneObjectToListeners(node, pElem, mergedData));
                }
            });
            
            return result;
        }
    }

    /**
     * Builds one node that keeps only children that are in or entering view and inserts it first
     * in the result. Leaving children also get an explicit empty node at their path, and every
     * leaving or out-of-view child is then pruned against the listeners below it. Example:
     * relevance {x: IN_VIEW, y: LEAVING_VIEW} gives /p holding x, then /p/y empty, then any deeper
     * entries under /p/y.
     */
    private List<NodeAndPath> pruneNonDefaultQuery(QueryMap pViewParams, 
            Tree<QueryMap> tree, Node newNode,
            SnapshotHolder mergedData) {
        Path path = pViewParams.getPath();
        Map<ChildName, QueryView.ViewState> childRelevance = getChildRelevance(path, pViewParams, newNode, mergedData);
        Node prunedNode = EmptyNode.Empty();
        Iterator<Map.Entry<ChildName, QueryView.ViewState>> iter = childRelevance.entrySet().iterator();
        List<NodeAndPath> updates = new ArrayList<NodeAndPath>();
        while (iter.hasNext()) {
            Map.Entry<ChildName, QueryView.ViewState> entry = iter.next();
            final ChildName child = entry.getKey();
            final QueryView.ViewState visibility = entry.getValue();
            // A single-segment relative path, used both to place the child in prunedNode and to
            // find its subtree.
            Path childPath = new Path(child.asString());
            if (visibility == QueryView.ViewState.IN_VIEW || visibility == QueryView.ViewState.ENTERING_VIEW) {
                prunedNode = prunedNode.updateChild(childPath, newNode.getImmediateChild(child));
            } else if (visibility == QueryView.ViewState.LEAVING_VIEW) {
                updates.add(new NodeAndPath(EmptyNode.Empty(), path.child(child.asString())));
                updates.addAll(pruneObjectToListeners(newNode.getChild(childPath), 
                        tree.subTree(childPath), 
                        mergedData));
            } else {
                updates.addAll(pruneObjectToListeners(newNode.getChild(childPath), 
                        tree.subTree(childPath), 
                        mergedData));
            }
        }

        updates.add(0, new NodeAndPath(prunedNode, path));
        return updates;      
    }
    
    private Map<ChildName, QueryView.ViewState> getChildRelevance(Path path, 
            QueryMap pViewParams, Node remoteSnap, 
            SnapshotHolder mergedData) {
        // Reason why multiple NodeViewParams?
        // Ref data: {a:{b:3}, c:4}, View a: {limit:3}, View b: {startAt:a, limit:1}
        // Merge view b with ref data -> {a:3} will show up in a and b. (Irrelevant children to b are removed)
        // View a then has {b:3}
        // You cannot apply both views independently, one will think a:3 has left o360, the other doesn't get it. Tricky!
        final Map<ChildName, QueryView.ViewState> childRelevance = new HashMap<ChildName, QueryView.ViewState>();
        // Merges the states that each QueryView reports. IN_VIEW from any view wins, the first
        // state seen is kept, and two different states that are not IN_VIEW become IN_VIEW.
        // Example: ENTERING_VIEW from one view and LEAVING_VIEW from another give IN_VIEW.
        for (View viewParam : pViewParams.getViews()) {
            QueryView viewParams = (QueryView)viewParam;
            for(Map.Entry<ChildName, QueryView.ViewState> entry : viewParams.getChildRelevance(path, remoteSnap, mergedData).entrySet()) {
                ChildName child = entry.getKey();
                QueryView.ViewState visibility = entry.getValue();
                if (visibility == QueryView.ViewState.IN_VIEW) {
                    childRelevance.put(child, QueryView.ViewState.IN_VIEW);
                    continue;
                } else if (!childRelevance.containsKey(child)) {
                    childRelevance.put(child, visibility);
                } else if (childRelevance.get(child) == visibility) {
                    // no-op
                } else {
                    childRelevance.put(child, QueryView.ViewState.IN_VIEW);
                }
            }
        }
        // Children of the incoming snapshot that no view mentions are marked OUT_OF_VIEW, so the
        // pruners still recurse into them; a leaf snapshot has no children to add.
        if (!remoteSnap.isLeafNode()) {
            ChildrenNode snapChildren = (ChildrenNode) remoteSnap;
            snapChildren.forEachChild(new ChildrenNode.ChildVisitor() {
                @Override
                public void visitChild(ChildName name, Node snap) {
                    if (!childRelevance.containsKey(name)) {
                        childRelevance.put(name, QueryView.ViewState.OUT_OF_VIEW);
                    }                            
                }
            });
        }

        return childRelevance;
    }
    
    /**
     * The complete flag is passed to forEachDescendant along with true, rather than to the maps;
     * each visited non-null QueryMap is marked complete.
     */
    private void markQueriesComplete(Path path, final boolean complete) {
        if(logger.logsDebug()) logger.debug("Marking queries complete for " + path.toString());
        Tree<QueryMap> tree = viewsTree.subTree(path);
        tree.forEachDescendant(new Tree.TreeVisitor<QueryMap>() {
            @Override
            public void visitTree(Tree<QueryMap> tree) {
                QueryMap value = tree.getValue();
                if(logger.logsDebug()) logger.debug("Marking queryMap complete:" + value);
                if(value != null) value.markComplete();
            }
        }, complete, true);
    }
    
    /**
     * Hands the node and changes to every view registered at exactly this path; views at other
     * paths receive their own calls from the diff.
     */
    private void processChanges(Path path, Node dataNode, List<Change> changes) {
        if (changes == null) return;
        Tree<QueryMap> tree = viewsTree.subTree(path);
        QueryMap queries = tree.getValue();
        if (queries == null) return;
        for (View view : queries.getViews()) {
            view.processChanges(dataNode, changes);
        }
    }

}
