/*
 * Keeps the app's single in-memory set of favorites keyed by uuid, two dirty flags, and a running
 * count of scene favorites shown on the widget. addFavorites swaps in a whole new set and rebuilds
 * a widget-status map from each favorite's show-on-widget flag, but it leaves the count alone, so
 * callers set that through setWidgetCount. addOrReplaceFavorite and deleteFavorite move the count
 * and the status map together, and only for scenes. Status keys join the default system id to the
 * uuid, so a status recorded under one default system is not found once that id changes.
 */
package com.dradalor.lutronconnect.common.favorite;

import android.content.Context;

import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.DradalorDomainObject;

import java.util.HashMap;
import java.util.Map;

public class FavoriteSelectionManager {
    private static final String TAG = FavoriteSelectionManager.class.getSimpleName();

    private static final String SYSTEM_WIDGET_DELIMITER = "-";
    /**
     * Cap on scene favorites shown on the widget; it also sizes the status map below.
     */
    public static final int MAX_WIDGETS = 10;;

    // We store favorites to this map, which will be updated each time button/zone list is received
    // The key is uuid of the favorite button/zone
    private final Map<String, FavoriteObject> mFavoriteItems = new HashMap<>();

    /**
     * Both dirty flags are only stored and returned here; reset clears them.
     */
    private boolean mButtonListDirty;
    private boolean mDeviceListDirty;
    /**
     * Changed by widgetAdded, widgetDeleted, setWidgetCount and reset, never by addFavorites.
     */
    private int mWidgetCount;

    //Hashmap to store the uuid as key with a value to store show on widget status
    private final Map<String, Boolean> mFavoritesWidgetStatus = new HashMap<>(MAX_WIDGETS);


    protected FavoriteSelectionManager() {
    }

    /**
     * The instance is built when SingletonHelper is first loaded, on the first call here, and JVM
     * class initialisation makes that happen once.
     */
    public static FavoriteSelectionManager getInstance() {
        return FavoriteSelectionManager.SingletonHelper.INSTANCE;
    }

    /**
     * Replaces rather than merges, so entries from the old set are dropped along with their status
     * entries.
     */
    public void addFavorites(final Map<String, FavoriteObject> favoriteItems) {
        mFavoriteItems.clear();
        mFavoriteItems.putAll(favoriteItems);
        initializeWidgetsStatus(mFavoriteItems);
    }

    /**
     * Returns the internal map itself, so readers such as the selection adapters see later
     * additions and removals, and writes made through it skip the widget bookkeeping.
     */
    public Map<String, FavoriteObject> getFavorites() {
        return mFavoriteItems;
    }

    /**
     * A new scene is forced to home-glance when the limit is reached or it can't go on the widget,
     * and is otherwise counted if it asks for the widget; an existing scene goes through
     * updateWidgetCount; non-scenes are just stored. Example: with the count at 10, a new scene
     * flagged for the widget is stored as home-glance and the count stays 10.
     */
    public void addOrReplaceFavorite(final Context context, final FavoriteObject favoriteItem) {
        String uuid = favoriteItem.getUUID();

        if (FavoriteHelper.isScene(favoriteItem)) {
            if (!mFavoriteItems.containsKey(uuid)) {
                if (isWidgetLimitReached() || !isFavoriteWidgetCompatible(favoriteItem)) {
                    favoriteItem.setShowOn(FavoriteShowOnOptionEnum.HOMEGLANCE.getValue());
                } else if (favoriteItem.isShowOnWidget()) {
                    widgetAdded(context, favoriteItem);
                }
            } else {
                updateWidgetCount(context, favoriteItem);
            }
        }
        // The put comes after the bookkeeping so that containsKey above still tells a new favorite
        // from a replacement.
        mFavoriteItems.put(favoriteItem.getUUID(), favoriteItem);
    }

   /**
    * Assumes that a deleted favorite shown on the widget was already
    * counted as a widget when it was added.
    */

    public void deleteFavorite(final Context context, final FavoriteObject favoriteItem) {
            // The decrement below uses the passed object's flag, not the one on the stored entry
            // being removed.
            mFavoriteItems.remove(favoriteItem.getUUID());

            if (FavoriteHelper.isScene(favoriteItem)) {
                if (favoriteItem.isShowOnWidget()) {
                    widgetDeleted(context, favoriteItem);
                }
            }
    }

    public int getNumberOfFavorites() {
        return mFavoriteItems.size();
    }

    public boolean isButtonListDirty() {
        return mButtonListDirty;
    }

    public void setButtonListDirty(boolean buttonListDirty) {
        this.mButtonListDirty = buttonListDirty;
    }

    public boolean isDeviceListDirty() {
        return mDeviceListDirty;
    }

    public void setDeviceListDirty(boolean mDeviceListDirty) {
        this.mDeviceListDirty = mDeviceListDirty;
    }

    public void setWidgetCount(final int widgetCount) {
        this.mWidgetCount = widgetCount;
    }


    /**
     * Reports the limit when the running count equals MAX_WIDGETS; addOrReplaceFavorite uses it to
     * turn new widget scenes into home-glance ones.
     */
    public boolean isWidgetLimitReached() {
        return mWidgetCount == MAX_WIDGETS;
    }

    /**
     * Compares the favorite's new flag with its recorded status: no record or false and the flag
     * true calls widgetAdded; a recorded true and the flag false calls widgetDeleted; otherwise
     * nothing changes. Example: recorded true, flag now false, so the count drops by one and the
     * key is removed.
     */
    private synchronized void updateWidgetCount(final Context context, final FavoriteObject favoriteItem ) {
        final String systemWidgetId = getSystemWidgetId(favoriteItem);

        if (favoriteItem.isShowOnWidget() &&
                (!mFavoritesWidgetStatus.containsKey(systemWidgetId) ||
                    !mFavoritesWidgetStatus.get(systemWidgetId))) {
            widgetAdded(context, favoriteItem);
        } else if (!favoriteItem.isShowOnWidget() &&
                (mFavoritesWidgetStatus.containsKey(systemWidgetId) &&
                        mFavoritesWidgetStatus.get(systemWidgetId))){
            widgetDeleted(context, favoriteItem);
        }
    }

    private void widgetAdded(final Context context, final FavoriteObject favorite) {
        mWidgetCount++;
        // Callers reach here only when the flag is true, so the stored status is true.
        mFavoritesWidgetStatus.put(getSystemWidgetId(favorite), favorite.isShowOnWidget());
        // Analytics are counted on additions only; widgetDeleted sends nothing.
        AnalyticsHelper.getInstance().incrementWidgetScenes(context);
        AppLog.i(TAG, "Widget Added, Widget count is: " + mWidgetCount);
    }

    private void widgetDeleted(final Context context, final FavoriteObject favorite) {
        mWidgetCount--;
        // Removing the key rather than storing false works because updateWidgetCount treats a
        // missing key like false.
        mFavoritesWidgetStatus.remove(getSystemWidgetId(favorite));
        AppLog.i(TAG, "Widget Deleted, Widget count is: " +  mWidgetCount);
    }

    /**
     * Checks whether the favorite can be shown on the widget,
     * i.e. its domain object is a button eligible for the widget.
     */
    public boolean isFavoriteWidgetCompatible(FavoriteObject favoriteObject) {
        DradalorDomainObject domainObject = favoriteObject.getDomainObject();
        // Domain object may not be populated yet, so look up the button by uuid
        if (domainObject == null) {
            try {
                domainObject = ProjectManager.getButtonFromUUID(favoriteObject.getUUID());
            } catch (ObjectNotFoundException e) {
                // A missing button is only logged; domainObject stays null, which makes the check
                // below return false.
                AppLog.e(e);
            }
        }
        // A domain object that isn't a Button becomes null and so counts as not compatible.
        return isFavoriteWidgetCompatible(domainObject instanceof Button? (Button)domainObject : null);
    }

    /**
     * Checks whether the button is non-null and eligible for the widget.
     */
    public boolean isFavoriteWidgetCompatible(Button buttonDomainObj) {
        return buttonDomainObj != null && buttonDomainObj.isButtonEligibleForWidget();
    }

    private String getSystemWidgetId(final FavoriteObject favorite){
        final int systemId = SystemManager.getInstance().getDefaultSystemId();
        // Example: default system id 3 and uuid "abc" give the key "3-abc".
        String systemWidgetId = systemId + SYSTEM_WIDGET_DELIMITER + favorite.getUUID();
        return systemWidgetId;
    }

    /**
     * Records every favorite, scenes or not, including false for those not on the widget.
     */
    private void initializeWidgetsStatus(final Map<String, FavoriteObject>  favoritesMap) {
        mFavoritesWidgetStatus.clear();
        for (final Map.Entry<String, FavoriteObject> entry : favoritesMap.entrySet()) {
            FavoriteObject value = entry.getValue();
            mFavoritesWidgetStatus.put(getSystemWidgetId(entry.getValue()), value.isShowOnWidget());
        }
    }

    public FavoriteObject getFavoriteFromUUID(final String UUID)throws NullPointerException{
        // An unknown uuid raises NullPointerException with a message instead of returning null.
        if (!mFavoriteItems.containsKey(UUID))  {
                throw new NullPointerException("Favorite with this uuid does not exist");
            }
        return mFavoriteItems.get(UUID);
    }

    public int getFavoriteWidgetCount(){
        return mWidgetCount;
    }

    /**
     * Returns every field to its just-constructed state.
     */
    public void reset() {
        mFavoriteItems.clear();
        mButtonListDirty = false;
        mDeviceListDirty = false;
        mWidgetCount = 0;
        mFavoritesWidgetStatus.clear();
    }

    private static class SingletonHelper {
        private static final FavoriteSelectionManager INSTANCE = new FavoriteSelectionManager();
    }

}
