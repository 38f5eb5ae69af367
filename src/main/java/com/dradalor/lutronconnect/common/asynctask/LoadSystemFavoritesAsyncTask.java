/*
 * Loads the favorites of one item type for one area on a worker thread through
 * FavoriteHelper.getAllFavorites, returning its map as is.
 */
package com.dradalor.lutronconnect.common.asynctask;

import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.FavoriteObject;

import java.util.Map;

public class LoadSystemFavoritesAsyncTask extends AbstractBaseAsyncTask<Void, Void, Map<String, FavoriteObject>>
{
    private final String mAreaUUID;
    private final ItemTypesEnum mFavoriteType;

    protected LoadSystemFavoritesAsyncTask(final String areaUUID,final ItemTypesEnum favoriteType)
    {
        mAreaUUID = areaUUID;
        mFavoriteType = favoriteType;
    }

    @Override
    protected Map<String, FavoriteObject> background(Void... voids)
    {
        // The area UUID and type are fixed at construction, so a different area needs a new task
        // instance.
        return FavoriteHelper.getAllFavorites(mAreaUUID,mFavoriteType);
    }
}
