/*
 * Tree node that holds a four-valued checkbox state and passes clicks on to registered observers.
 * Setting the state also pushes it to the node's view holder when that holder is a checkable area
 * row, so the shown checkbox matches the stored value.
 */
package com.dradalor.lutronconnect.common.checkableareatree;

import com.dradalor.lutronconnect.widget.CheckableAreaTreeRow;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

  public class TriCheckboxStateTreeNode extends TreeNode {

    private CheckboxState mCheckboxState = CheckboxState.Unchecked;

    private final ArrayList<TriCheckboxStateTreeNodeObserver> mObservers = new ArrayList<>();

    public TriCheckboxStateTreeNode(Object value) {
        super(value);
    }

    public CheckboxState getCheckboxState() {
        return mCheckboxState;
    }

    /**
     * Stores the value first and then updates the row; a node without a matching view holder just
     * keeps the value for later reads.
     */
    public void setCheckboxState(CheckboxState checkboxState) {
        mCheckboxState = checkboxState;
        BaseNodeViewHolder holder = getViewHolder();
        if (holder instanceof CheckableAreaTreeRow) {
            ((CheckableAreaTreeRow)holder).setCheckboxState(mCheckboxState);
        }
    }

    public void addObserver(TriCheckboxStateTreeNodeObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(TriCheckboxStateTreeNodeObserver observer) {
        mObservers.remove(observer);
    }

    public void onTreeNodeCheckboxClick() {
        // Observers are called in the order they were added.
        for (TriCheckboxStateTreeNodeObserver observer : mObservers) {
            observer.onTreeNodeCheckboxClick(this);
        }
    }

    public enum CheckboxState {
        Checked,
        PartiallyChecked,
        Unchecked,
        Hidden
    }
}
