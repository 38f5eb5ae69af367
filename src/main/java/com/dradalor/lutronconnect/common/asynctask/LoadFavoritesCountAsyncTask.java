/*
 * Reads the default-system favorite counts for keypad buttons and for devices on a worker thread
 * and returns both in one list.
 */
package com.dradalor.lutronconnect.common.asynctask;

import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.FavoriteObject;

import java.util.ArrayList;
import java.util.List;

public class LoadFavoritesCountAsyncTask extends AbstractBaseAsyncTask<Void, Void, List<Integer>>
{
    @Override
    protected List<Integer> background(Void... voids)
    {
        int systemFavoriteCount = FavoriteObject.getDefaultSystemFavoriteCount(ItemTypesEnum.TYPE_KEYPAD_BUTTONS);
        int deviceFavoriteCount = FavoriteObject.getDefaultSystemFavoriteCount(ItemTypesEnum.TYPE_DEVICES);

        // Index 0 holds the keypad-button count and index 1 the device count, so callers must read
        // them by position.
        List<Integer> countList = new ArrayList<Integer>(2);
        countList.add(systemFavoriteCount);
        countList.add(deviceFavoriteCount);

        return countList;
    }
}
