/*
 * Click callback for a group at a position inside an ExpandableView, returning a boolean.
 */
package com.dradalor.uicomponents.listeners;

import android.view.View;

import com.dradalor.uicomponents.views.ExpandableView;

public interface OnCustomGroupClickListener {
    boolean onGroupClick(ExpandableView parent, View v, int groupPosition);
}
