/*
 * Callback for choosing a favorite item, identified by its integration ID and ItemTypesEnum.
 */
package com.dradalor.lutronconnect.listener;

import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;

public interface SystemFavoriteItemClickListener {

    void onFavoriteItemSelected(final int integrationID, final ItemTypesEnum itemTypesEnum);
}
