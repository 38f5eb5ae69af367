package com.dradalor.lutronconnect.common.checkableareatree;

import com.dradalor.lutronconnect.model.AreaTreeItem;

/**
 * CheckableAreaTreeStrategy allows us to vary how an Area tree is checked and
 * behaves depending on the intent.
 */
public interface CheckableAreaTreeStrategy {

    /**
     * Called per tree item to decide its checkbox state.
     */
    boolean isChecked(AreaTreeItem areaTreeItem);

    /**
     * Called when the user taps an item's checkbox; implementations toggle the underlying state.
     */
    void onAreaTreeItemCheckboxClick(AreaTreeItem areaTreeItem);
}
