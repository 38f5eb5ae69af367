/*
 * Callback that receives the ExpandableView involved in an expand or collapse change.
 */
package com.dradalor.uicomponents.listeners;

import com.dradalor.uicomponents.views.ExpandableView;

public interface OnViewExpandCollapseListener {
    void onChange(ExpandableView expandableView);
}
