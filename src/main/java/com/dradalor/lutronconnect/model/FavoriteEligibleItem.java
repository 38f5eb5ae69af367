/*
 * Contract for items whose favorite icon grid can be expanded or collapsed.
 */
package com.dradalor.lutronconnect.model;

public interface FavoriteEligibleItem {
	
	public boolean isFavoriteIconGridExpanded();
	
	public void setIsFavoriteIconGridExpanded(boolean isFavoriteGridExpanded);
}
