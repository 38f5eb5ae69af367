/*
 * Applies one add, delete, icon update or show-on update to a single favorite on a worker thread,
 * through the background hook that the base class wraps in its exception catcher. Each option may
 * first record an analytics profile attribute, then changes the in-memory favorites held by
 * FavoriteSelectionManager, and only after that writes to or removes from the database through the
 * favorite's own insert or delete. The Boolean result is that database call's return value; if any
 * step throws, the base class saves the exception and the result is null.
 */
package com.dradalor.lutronconnect.common.asynctask;

import android.content.Context;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionManager;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.FavoriteObject;

/**
 * A work task to Add/Delete favorite from the database.
 *
 */
public class FavoriteItemHandlerAsyncTask extends AbstractBaseAsyncTask<Void, Void, Boolean>
{
    
    /**
     * Options to update the favorite item.
     */
    public enum FavoriteSelectedOption
    {
        /**
         * ADD and both UPDATE options follow the same cache-replace-then-insert path and differ
         * only in which analytics attribute, if any, they record.
         */
        ADD, DELETE, UPDATE_ICON,UPDATE_SHOWON
    }

    private final FavoriteSelectedOption mSelectedOption;
    private final FavoriteObject mFavoriteItem;

    private static final String TAG = "FavoriteItemHandlerAsyncTask";

    /**
     * Construct the handler option to Add/Delete the favorite item.
     */
    protected FavoriteItemHandlerAsyncTask(final FavoriteObject item, final FavoriteSelectedOption option)
    {

        mSelectedOption = option;
        mFavoriteItem = item;
    }

    @Override
    protected Boolean background(Void... unused)
    {
        boolean isAddOrUpdate = false;

        // The cache is changed before the database call, so it already shows the new state even
        // when insert or delete then returns false.
        switch (mSelectedOption)
        {
        case ADD:
            DradalorAnalytics.addProfileAttributesToSet("Name of Scene on HomeGlance", mFavoriteItem.getName(ConnectApplication.getContext()));
            addFavoriteInCacheAndRefresh(ConnectApplication.getContext(), mFavoriteItem);
            isAddOrUpdate = mFavoriteItem.insert();
            break;

        case UPDATE_ICON:
            // The icon attribute name depends on the item type; favorites of any other type record
            // no icon analytics.
            if(mFavoriteItem.getFavoriteItemType() == ItemTypesEnum.TYPE_KEYPAD_BUTTONS){
                DradalorAnalytics.addProfileAttributesToSet("scene icon", mFavoriteItem.getIconName());
            }else if(mFavoriteItem.getFavoriteItemType() == ItemTypesEnum.TYPE_DEVICES){
                DradalorAnalytics.addProfileAttributesToSet("Device Icon", mFavoriteItem.getIconName());
            }
            addFavoriteInCacheAndRefresh(ConnectApplication.getContext(), mFavoriteItem);
            isAddOrUpdate = mFavoriteItem.insert();
            break;

        case  UPDATE_SHOWON:
            addFavoriteInCacheAndRefresh(ConnectApplication.getContext(), mFavoriteItem);
            isAddOrUpdate = mFavoriteItem.insert();
            break;

        case DELETE:
            DradalorAnalytics.removeProfileAttributesToSet("Name of Scene on HomeGlance",mFavoriteItem.getName(ConnectApplication.getContext()));
            FavoriteSelectionManager.getInstance().deleteFavorite(ConnectApplication.getContext(), mFavoriteItem);
            isAddOrUpdate = mFavoriteItem.delete();
            break;

        // Not reached with the four current options; a null option throws at the switch instead,
        // which the base class catches, giving a null result.
        default:
            isAddOrUpdate = false;
            AppLog.e(TAG, "Default : Not handling this value - " + mSelectedOption.name());
            break;
        }

        // Allow caller to determine what was attempted and if it was successful
        return isAddOrUpdate;
    }
    /**
     * Add/update the favorite item in the favorites cache.
     *
     * @param context The context.
     * @param favoriteItem The item to add/update.
     */
    private void addFavoriteInCacheAndRefresh(final Context context, final FavoriteObject favoriteItem)
    {
        // Shared by ADD, UPDATE_ICON and UPDATE_SHOWON, so all three push the same object into the
        // manager's cache.
        FavoriteSelectionManager.getInstance().addOrReplaceFavorite(context, favoriteItem);
    }

}
