/*
 * Callback for a checkbox click on a tri-state tree node, receiving that node.
 */
package com.dradalor.lutronconnect.common.checkableareatree;

public interface TriCheckboxStateTreeNodeObserver {
    void onTreeNodeCheckboxClick(TriCheckboxStateTreeNode node);
}
