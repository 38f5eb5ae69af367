/*
 * Default strategy for a checkable area tree: every item reports unchecked and checkbox clicks do
 * nothing, so subclasses override only what they need.
 */
package com.dradalor.lutronconnect.common.checkableareatree;

import com.dradalor.lutronconnect.model.AreaTreeItem;

import java.io.Serializable;

/**
 * Base strategy.
 */
public class AreaTreeBaseStrategy implements CheckableAreaTreeStrategy, Serializable {

    public boolean isChecked(AreaTreeItem areaTreeItem) {
        return false;
    }

    public void onAreaTreeItemCheckboxClick(AreaTreeItem areaTreeItem) { }
}
