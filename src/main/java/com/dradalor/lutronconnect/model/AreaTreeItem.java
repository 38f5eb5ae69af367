package com.dradalor.lutronconnect.model;

import java.util.ArrayList;

/**
 * A node in the area hierarchy shown as a tree.
 */
public interface AreaTreeItem {

	// the name of the item
	String getName();

	// true if this item is a leaf
	boolean isLeaf();

	// the child items of this item
	ArrayList<AreaTreeItem> getChildren();

}
