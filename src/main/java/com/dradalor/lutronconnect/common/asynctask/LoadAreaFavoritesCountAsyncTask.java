/*
 * Counts favorites of one item type per area on a worker thread by delegating to
 * FavoriteObject.getAreaFavoriteCount, whose map is returned unchanged.
 */
package com.dradalor.lutronconnect.common.asynctask;

import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.FavoriteObject;

import java.util.HashMap;

public class LoadAreaFavoritesCountAsyncTask extends AbstractBaseAsyncTask<Void, Void, HashMap<String, Integer>> {

    private final ItemTypesEnum mFavoriteType;

    protected LoadAreaFavoritesCountAsyncTask(ItemTypesEnum favoriteType) {
        mFavoriteType = favoriteType;
    }

    @Override
    protected HashMap<String, Integer> background(Void... voids) {
        return FavoriteObject.getAreaFavoriteCount(mFavoriteType);
    }
}
