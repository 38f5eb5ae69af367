/*
 * Receives favorite selection changes from the adapters: marking, unmarking, icon and show-on
 * updates, and warnings such as an exceeded widget limit.
 */
package com.dradalor.lutronconnect.common.favorite;

import com.dradalor.lutronconnect.model.FavoriteObject;

public interface FavoriteIconSelectListener {
	public void onMarkedFavorite(final FavoriteObject newFavoriteButton);

	public void onFavoriteNotSupportedForWidget(final int warningMessage);

	public void onUnMarkedFavorite(final FavoriteObject favoriteItem);

	public void onIconUpdated(final FavoriteObject favoriteItem);

	void onShowOnOptionUpdated(FavoriteObject button);

	void onWidgetLimitExceed();
}
