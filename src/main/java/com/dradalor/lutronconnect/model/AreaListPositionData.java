/*
 * Mutable pair of ints for an area list: a first-visible item position and a top position. Both
 * start at 0 and are set through the constructor or the setters.
 */
package com.dradalor.lutronconnect.model;

public class AreaListPositionData {
	
	private int mFirstVisibleAreaListPosition =0;
	private int mTopPositionOfAreaList = 0;
	
	public AreaListPositionData(int positionFirstVisibleItem, int positionTopAreaName) {
		mFirstVisibleAreaListPosition = positionFirstVisibleItem;
		mTopPositionOfAreaList = positionTopAreaName;
	}

	public int getFirstVisibleAreaListPosition() {
		return mFirstVisibleAreaListPosition;
	}
	public void setFirstVisibleAreaListPosition(int positionFirstVisibleItem) {
		this.mFirstVisibleAreaListPosition = positionFirstVisibleItem;
	}
	public int getTopPositionOfAreaList() {
		return mTopPositionOfAreaList;
	}
	public void setTopPositionOfAreaList(int positionTopAreaItem) {
		this.mTopPositionOfAreaList = positionTopAreaItem;
	}

}
