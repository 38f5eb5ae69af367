/*
 * Displays the project's area hierarchy as a checkable tree. Each leaf's checkbox comes from a
 * strategy, and each parent's state is aggregated from its children. newInstance puts the strategy
 * in the arguments, and onCreateView reads it, loads the default project's root area and builds
 * TriCheckboxStateTreeNode objects recursively into an AndroidTreeView, restoring any saved tree
 * state. Every checkbox click reaches onTreeNodeCheckboxClick, which hands the item to the
 * strategy, sets the dirty flag exposed by isAreaTreeListDirty and recomputes every state from the
 * top area down. onSaveInstanceState writes the tree view's state string under the key read back
 * on restore.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.checkableareatree.AreaTreeBaseStrategy;
import com.dradalor.lutronconnect.common.checkableareatree.CheckableAreaTreeStrategy;
import com.dradalor.lutronconnect.common.checkableareatree.TriCheckboxStateTreeNode;
import com.dradalor.lutronconnect.common.checkableareatree.TriCheckboxStateTreeNodeObserver;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.AreaTreeItem;
import com.dradalor.lutronconnect.widget.CheckableAreaTreeRow;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

/**
 * Builds an area tree on the screen supporting multi-selection.
 */

public class CheckableAreaTreeFragment extends BaseDradalorFragment implements
        TriCheckboxStateTreeNodeObserver {

    /**
     * Bundle key for the tree view's state string, written in onSaveInstanceState and read in
     * onCreateView.
     */
    private static final String KEY_TREE_SAVE_STATE = "mAreaTreeViewState";
    private static final String KEY_AREA_TREE_STRATEGY_ARG = "mAreaTreeStrategyArgument";

    /**
     * Stays null when there are no arguments; buildAreaTree then gives every leaf the Hidden
     * state.
     */
    private CheckableAreaTreeStrategy mAreaTreeStrategy;
    private Context mContext;

    private AndroidTreeView mAreaTreeView;
    /**
     * Set to true on the first checkbox click and never cleared in this class; the host reads it
     * through isAreaTreeListDirty.
     */
    private boolean mIsAreaTreeListDirty;

    private static final String TAG = "com.dradalor.lutronconnect.fragments.CheckableAreaTreeFragment";


    public static CheckableAreaTreeFragment newInstance(AreaTreeBaseStrategy areaTreeStrategy) {
        Bundle args = new Bundle();
        CheckableAreaTreeFragment checkableAreaTreeFragment = new CheckableAreaTreeFragment();
        args.putSerializable(KEY_AREA_TREE_STRATEGY_ARG, areaTreeStrategy);
        checkableAreaTreeFragment.setArguments(args);
        return checkableAreaTreeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(
                R.layout.layout_checkable_area_tree_fragment, container, false);

        TreeNode root = TreeNode.root();
        Bundle args = getArguments();

        if (args != null) {
            mAreaTreeStrategy = (AreaTreeBaseStrategy) args.getSerializable(KEY_AREA_TREE_STRATEGY_ARG);
        }

        // Must be assigned before buildAreaTree, which passes it to every row view holder.
        mContext = getActivity();

        Area defaultRootArea;
        try {
            defaultRootArea = ProjectManager.getInstance().getDefaultProject().getRootArea();
            // Renames the root area to the current system's display name, so the top row shows
            // that name.
            defaultRootArea.setName(SystemHelper.getCurrentSystemDisplayName(getContext()));
        } catch (SystemNotLoadedException ex) {
            // Returns no view when no system is loaded. mAreaTreeView then stays null, and
            // onSaveInstanceState skips saving the tree state.
            return null;
        }

        // The project's root area becomes the single child of the invisible TreeNode.root().
        // onTreeNodeCheckboxClick depends on this when it takes getRoot().getChildren().get(0) as
        // the top area node.
        buildAreaTree(root, defaultRootArea);

        mAreaTreeView = new AndroidTreeView(getActivity(), root);
        mAreaTreeView.setSelectionModeEnabled(true);

        // Build the area tree view and add to the root view
        View areaTreeView = mAreaTreeView.getView();
        rootView.addView(areaTreeView);

        // Restores only when a non-empty state string was saved, after the nodes it describes have
        // been built.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString(KEY_TREE_SAVE_STATE);
            if (!TextUtils.isEmpty(state)) {
                mAreaTreeView.restoreState(state);
            }
        }

        return rootView;
    }

    /**
     * Builds the tree depth-first and returns this node's state so the caller can count it. A node
     * is added to its parent only after its whole subtree is built.
     */
    private TriCheckboxStateTreeNode.CheckboxState buildAreaTree(TreeNode parentNode, AreaTreeItem areaTreeItem) {
        TriCheckboxStateTreeNode currentNode = (TriCheckboxStateTreeNode) new TriCheckboxStateTreeNode(areaTreeItem)
                .setViewHolder(new CheckableAreaTreeRow(mContext));

        // The fragment observes every node, so a click on any row reaches onTreeNodeCheckboxClick.
        currentNode.addObserver(this);

        if (areaTreeItem.isLeaf()) {
            if (mAreaTreeStrategy != null) {
                if (mAreaTreeStrategy.isChecked(areaTreeItem)) {
                    currentNode.setCheckboxState(TriCheckboxStateTreeNode.CheckboxState.Checked);
                } else {
                    currentNode.setCheckboxState(TriCheckboxStateTreeNode.CheckboxState.Unchecked);
                }
            } else {
                // Without a strategy, leaves are Hidden; their parents count Hidden as Unchecked.
                currentNode.setCheckboxState(TriCheckboxStateTreeNode.CheckboxState.Hidden);
            }
            parentNode.addChild(currentNode);
            return currentNode.getCheckboxState();
        } else {
            int numberOfCheckedAreas = 0, numberOfUncheckedAreas = 0, numberOfPartiallyCheckedAreas = 0;

            for (AreaTreeItem child : areaTreeItem.getChildren()) {
                TriCheckboxStateTreeNode.CheckboxState childCheckState =
                        buildAreaTree(currentNode, child);
                switch (childCheckState) {
                    case Checked:
                        numberOfCheckedAreas++;
                        break;
                    case Unchecked:
                    case Hidden:
                        numberOfUncheckedAreas++;
                        break;
                    case PartiallyChecked:
                        numberOfPartiallyCheckedAreas++;
                        break;
                }
            }

            setAreaTreeNodeCheckboxState(currentNode,
                    numberOfCheckedAreas,
                    numberOfUncheckedAreas,
                    numberOfPartiallyCheckedAreas);

            parentNode.addChild(currentNode);
            return currentNode.getCheckboxState();
        }
    }

    /**
     * Any partially checked child, or a mix of checked and unchecked children, makes the node
     * PartiallyChecked. Only unchecked children make it Unchecked. Anything else is Checked,
     * including a node with zero children, where all counts are 0. Example: children Checked,
     * Unchecked gives 1,1,0, so PartiallyChecked; children Unchecked, Unchecked gives 0,2,0, so
     * Unchecked.
     */
    private void setAreaTreeNodeCheckboxState(TriCheckboxStateTreeNode areaTriCheckboxStateNode,
                                              int numberOfCheckedAreas,
                                              int numberOfUncheckedAreas,
                                              int numberOfPartiallyCheckedAreas) {

        if (numberOfPartiallyCheckedAreas > 0 ||
                (numberOfCheckedAreas > 0 && numberOfUncheckedAreas > 0)) {
            areaTriCheckboxStateNode.setCheckboxState(TriCheckboxStateTreeNode.CheckboxState.PartiallyChecked);
        } else if (numberOfCheckedAreas == 0 && numberOfUncheckedAreas > 0) {
            areaTriCheckboxStateNode.setCheckboxState(TriCheckboxStateTreeNode.CheckboxState.Unchecked);
        } else {
            areaTriCheckboxStateNode.setCheckboxState(TriCheckboxStateTreeNode.CheckboxState.Checked);
        }
    }

    @Override
    public void onTreeNodeCheckboxClick(TriCheckboxStateTreeNode checkboxNode) {
        AppLog.d(TAG + " node " + checkboxNode.getPath() + " was clicked in checkable area tree fragment");
        AreaTreeItem changedItem = (AreaTreeItem) checkboxNode.getValue();
        // The strategy updates its own selection. The node is not toggled directly; its new state
        // comes from the strategy during the refresh below.
        mAreaTreeStrategy.onAreaTreeItemCheckboxClick(changedItem);

        // Mark that the list is dirty
        mIsAreaTreeListDirty = true;

        // Must be the root node.
        checkboxNode = (TriCheckboxStateTreeNode) checkboxNode.getRoot().getChildren().get(0);
        // Refreshing from the top area node updates the clicked node, its ancestors and any
        // descendants together, keeping parent aggregates consistent.
        refreshAreaTree(checkboxNode);
    }

    public boolean isAreaTreeListDirty() {
        return mIsAreaTreeListDirty;
    }

    /**
     * Recomputes states from the strategy after a click, using the same aggregation as
     * buildAreaTree. Leaves here become only Checked or Unchecked, and children that are not
     * TriCheckboxStateTreeNode are skipped.
     */
    private TriCheckboxStateTreeNode.CheckboxState refreshAreaTree(TriCheckboxStateTreeNode currentNode) {
        if (currentNode.isLeaf()) {
            AreaTreeItem areaTreeItem = (AreaTreeItem) currentNode.getValue();

            if (mAreaTreeStrategy.isChecked(areaTreeItem)) {
                currentNode.setCheckboxState(TriCheckboxStateTreeNode.CheckboxState.Checked);
            } else {
                currentNode.setCheckboxState(TriCheckboxStateTreeNode.CheckboxState.Unchecked);
            }
        } else {
            int numberOfCheckedAreas = 0, numberOfUncheckedAreas = 0, numberOfPartiallyCheckedAreas = 0;

            for (TreeNode treeNode : currentNode.getChildren()) {
                if (treeNode instanceof TriCheckboxStateTreeNode) {
                    TriCheckboxStateTreeNode triCheckboxStateNode = (TriCheckboxStateTreeNode) treeNode;
                    TriCheckboxStateTreeNode.CheckboxState childCheckState =
                            refreshAreaTree(triCheckboxStateNode);

                    switch (childCheckState) {
                        case Checked:
                            numberOfCheckedAreas++;
                            break;
                        case Unchecked:
                            numberOfUncheckedAreas++;
                            break;
                        case PartiallyChecked:
                            numberOfPartiallyCheckedAreas++;
                            break;
                    }
                }
            }

            setAreaTreeNodeCheckboxState(currentNode,
                    numberOfCheckedAreas,
                    numberOfUncheckedAreas,
                    numberOfPartiallyCheckedAreas);
        }

        return currentNode.getCheckboxState();
    }

    @Override
    public void setupHeader() {

    }

    /**
     * The null check covers the case where onCreateView returned early because no system was
     * loaded, leaving no tree view to save.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAreaTreeView != null) {
            String state = mAreaTreeView.getSaveState();
            outState.putString(KEY_TREE_SAVE_STATE, state);
        }
    }
}
