/*
 * Callback for a favorite change, giving item and checkbox ids and type.
 */
package com.dradalor.lutronconnect.common.favorite;

public interface FavoriteUpdateListener {
    void onFavoriteUpdate(final int itemId, final int checkBoxId, final ItemTypesEnum type);
}
