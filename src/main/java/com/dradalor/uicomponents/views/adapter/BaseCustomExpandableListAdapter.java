/*
 * Abstract Observable-backed data source for an ExpandableView, giving group and child views by
 * position and telling observers when its data changes.
 */
package com.dradalor.uicomponents.views.adapter;

import android.view.View;

import com.dradalor.uicomponents.views.ExpandableView;

import java.util.Observable;

@Deprecated
public abstract class BaseCustomExpandableListAdapter extends Observable {
  public void notifyDataSetChanged() {
    // Observable ignores notifyObservers unless this changed flag is set first.
    setChanged();
    notifyObservers();
  }

  public abstract boolean isExpanded(int groupPosition);
  public abstract int getCount();
  public abstract View getGroupView(int groupPosition, ExpandableView parent, boolean isExpanded);
  public abstract View getChildView(int groupPosition, ExpandableView parent);
  public abstract boolean hasChild(int groupPosition);
  public abstract boolean hasGroup(int groupPosition);
}
