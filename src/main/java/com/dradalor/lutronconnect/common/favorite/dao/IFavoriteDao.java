package com.dradalor.lutronconnect.common.favorite.dao;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.FavoriteObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persistence contract for favorites; implementations decide null and empty handling, so callers
 * should check the boolean results rather than assume success.
 */
public interface IFavoriteDao {

    // DB oeprations
    List<FavoriteObject> loadAll(int areaId);

    /**
     * Returns favorites keyed by a string id for one area, programmable object and item type, for
     * lookups by id.
     */
    Map<String, FavoriteObject> loadAll(int areaId, int programableObjId, ItemTypesEnum type);

    /**
     * Bulk counterpart of insert, with no result reported, so a caller cannot tell which rows
     * failed.
     */
    void insertAll(List<FavoriteObject> favoriteObject);

    boolean insert(final FavoriteObject favoriteObject);

    /**
     * Takes both the old and the new name, so an implementation can match on the previous value as
     * well as the id.
     */
    boolean updateName(int id, String newName, String oldName);

    /*
     * delete all favorite object for that area of given id
     */
    boolean delete(int areaId, List<String> idList);

    /*
     * used to update favorite
     */
    boolean update(final FavoriteObject favorite);

    /*
     * delete the given favorite object
     */
    boolean delete(final FavoriteObject favoriteObject);

    /*
     * used to update favorite favoriteObject icon path and name.
     */
    boolean updateIcon(final FavoriteObject favoriteObject);

    /*
     * Get Favorite list based on type
     */
    List<FavoriteObject> getFavoriteItems(final int areaId, final ItemTypesEnum type, final FavoriteShowOnOptionEnum showOnSpaceType);

    /*
     * Get max sort number to used for item add
     */
    int getMaxSortNo(final SQLiteDatabase sqLiteDatabase, final FavoriteShowOnOptionEnum showOnSpaceType);

    /*
     * Used to update show on options Home,interded etc...
     */
    boolean updateShowOn(final FavoriteObject favoriteObject);


    /*
     * Check if the given link/programObjID is favorite of not
     */
    Integer isFavorite(int desOrPOId, String type);

    /**
     * Applies a batch of scene and device favorite changes in one call; no per-item result is
     * returned.
     */
    void updateFavoriteSceneDevice(List<FavoriteObject> favoriteSceneDeviceList);

    /*
     * Get all area favorites & its count
     */
    HashMap<Integer, Integer> getAreaFavoriteCount(final int areaId, final ItemTypesEnum itemTypeScene);

    /*
     * Get all System favorites & its count
     */
    SparseArray<Integer> getSystemFavoriteCount(final ItemTypesEnum itemTypeScene);

    /*
     * Get the count of scenes that show on Home at a glance
     */
    int getHomeGlanceScenesCount(int areaId);

    /*
     * Get the count of favorites added to the widget
     */
    int getWidgetCount(final int areaId);

    /*
     * used to update favorite sort order
     */
    boolean updateSortOrders(List<FavoriteObject> favoriteObjectList, FavoriteShowOnOptionEnum showOn);

}
