/*
 * Stores a favorited device or scene in a greenDAO table, keyed by its UUID, and resolves it back
 * to project objects for display. Each instance acts as an active record: insert, update, delete
 * and the sort-order helpers reach the table through an attached FavoriteObjectDao, or else
 * through the project-wide session from ProjectDaoHelper. showOn is a bit set of display targets,
 * queried in SQL with a bitwise "&" condition, and each target has its own sort order. insert
 * fills a target's sort order with the next free number when it is still ORDER_NOT_SET. Static
 * finders filter by item type ordinal, area or target, while the display helpers look up the
 * linked button, zone and area through ProjectManager and Area.
 */
package com.dradalor.lutronconnect.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FavoriteHelper;
import com.dradalor.lutronconnect.common.FavoriteShowOnOptionEnum;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.FavoriteObjectDao;
import com.dradalor.lutronconnect.dao.helper.modeldao.FavoriteObjectDao.Properties;
import com.dradalor.lutronconnect.manager.ProjectManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class FavoriteObject {
    private static final transient String TAG = "FavoriteObject";

    /**
     * unique identifier that represents the Item - Device/Scene
     */
    private String UUID;


    /**
     * database column holding the flags of where a favorite is shown (Home screen/widgets)
     */
    private int showOn;

    /**
     * Area UUID to which a favorite belongs to
     */
    private String areaUUID;


    /**
     * database column for type of an item that represents an favorite item. Saved as the ordinal of ItemTypesEnum.
     */
    private ItemTypesEnum favoriteItemType;

    /**
     * database column for name of the icon for a favorite item.
     */
    private String iconName;


    /**
     * database column for sort order of an item on Home Glance
     */
    private int homeGlanceSortOrder = ORDER_NOT_SET;

    /**
     * database column for sort order of an item on Widget
     */
    private int widgetSortOrder = ORDER_NOT_SET;

    /**
     * Default order value for unset order for favorites and widget.
     */
    public static final int ORDER_NOT_SET = 0;

    /**
     * Kept out of Java serialization like myDao; set only through setDaoSession, which keeps the
     * two in step.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FavoriteObjectDao myDao;

    /**
     * Cached icon resource id; 0 means not yet resolved, see getSelectedIconResId.
     */
    private int mSelectedIconResId;
    /**
     * Cached button or zone for UUID, filled lazily by getDomainObject or set directly by callers.
     */
    private DradalorDomainObject domainObject;

    public FavoriteObject() {
    }

    /**
     * Copies the persisted columns except widgetSortOrder, which keeps its default ORDER_NOT_SET;
     * the DAO link, icon cache, domain object and duplicate flag are not copied, so the copy
     * starts detached.
     */
    public FavoriteObject(FavoriteObject favorite) {
        this.areaUUID = favorite.getAreaUUID();
        this.favoriteItemType = favorite.getFavoriteItemType();
        this.iconName = favorite.getIconName();
        this.showOn = favorite.getShowOn();
        this.UUID = favorite.getUUID();
        this.homeGlanceSortOrder = favorite.getHomeGlanceSortOrder();
    }

    /**
     * sortOder sets only homeGlanceSortOrder; widgetSortOrder stays ORDER_NOT_SET until insert
     * assigns one.
     */
    public FavoriteObject(String areaUUID, ItemTypesEnum itemType,
                          String iconName, int showOn, String UUID,
                          int sortOder) {
        this.areaUUID = areaUUID;
        this.favoriteItemType = itemType;
        this.iconName = iconName;
        this.showOn = showOn;
        this.UUID = UUID;
        this.homeGlanceSortOrder = sortOder;
    }

    public FavoriteObject(String areaUUID, String UUID,
                          ItemTypesEnum itemType, String iconName, int showOn,
                          int homeGlanceSortOrder, int widgetSortOrder) {
        this.areaUUID = areaUUID;
        this.UUID = UUID;
        this.favoriteItemType = itemType;
        this.iconName = iconName;
        this.showOn = showOn;
        this.homeGlanceSortOrder = homeGlanceSortOrder;
        this.widgetSortOrder = widgetSortOrder;
    }

    //region List item properties
    public boolean isShowOnHomeGlance() {
        return FavoriteHelper.isShowOnHomeGlance(showOn);
    }

    public boolean isShowOnWidget() {
        return FavoriteHelper.isShowOnWidget(showOn);
    }

    public void removeShowOnWidget() {
        // Clears the widget bit by subtraction, so it is only correct while isShowOnWidget() is
        // true; any other call shifts the other flag bits.
        this.showOn -= FavoriteShowOnOptionEnum.WIDGET.getValue();
    }

    /**
     * Returns if favorite is shown or disabled for configuration.
     *
     * @return false if favorite is disabled for configuration
     */
    public boolean isShown() {
        // Returns false only when showOn equals the UNSET value exactly; any other value,
        // including a single target bit, counts as shown.
        return showOn != FavoriteShowOnOptionEnum.UNSET.getValue();
    }

    public int getSelectedIconResId(Context context) {
        // Resolves the id from iconName on first use and caches it; a null iconName, or a lookup
        // that yields 0, leaves the cache at 0, so the lookup is tried again on the next call.
        if (mSelectedIconResId == 0) {
            if (iconName != null) {
                mSelectedIconResId = FavoriteHelper.getIconResId(iconName);
            }
        }
        return mSelectedIconResId;
    }

    public void setSelectedIconResId(int selectedIconResId) {
        mSelectedIconResId = selectedIconResId;
    }

    public void setDomainObject(DradalorDomainObject dradalorDomainObject) {
        domainObject = dradalorDomainObject;
    }

    public DradalorDomainObject getDomainObject() {
        // Looked up lazily; if ProjectManager cannot find the UUID the error is logged, null is
        // returned and the lookup is retried on the next call.
        if (domainObject == null) {
            try {
                domainObject = ProjectManager.getButtonOrOutputFromUUID(getUUID());
            } catch (ObjectNotFoundException e) {
                AppLog.e(e);
            }
        }
        return domainObject;
    }

    public int getDeviceIntegrationId() {
        // Looks the button up on every call with no caching; returns 0 when the UUID is not a
        // known button. Assumes the button's parent is a Device, because the cast is unchecked.
        int deviceId = 0;
        Button button = null;
        try {
            button = ProjectManager.getButtonFromUUID(this.getUUID());
        } catch (ObjectNotFoundException e) {
            AppLog.e(e);
        }

        if (button != null) {
            deviceId = ((Device) button.getParent()).getIntegrationId();
        }

        return deviceId;
    }

    public int getButtonComponentId() {
        // Same lookup as getDeviceIntegrationId; 0 stands for no matching button.
        int id = 0;
        Button button = null;
        try {
            button = ProjectManager.getButtonFromUUID(this.getUUID());
        } catch (ObjectNotFoundException e) {
            AppLog.e(e);
        }

        if (button != null) {
            id = button.getComponentID();
        }

        return id;
    }

    public int getButtonLedComponentId() {
        int id = 0;
        Button button = null;
        try {
            button = ProjectManager.getButtonFromUUID(this.getUUID());
        } catch (ObjectNotFoundException e) {
            AppLog.e(e);
        }

        // A button without an LED yields 0, as does an unknown UUID.
        if (button != null && button.getLed() != null) {
            id = button.getLed().getComponentID();
        }

        return id;
    }

    /**
     * Returns true if there are zone or button with same name in favorites.
     *
     * @return true if there are duplicate names
     */
    public boolean isDuplicate() {
        // Needs both the duplicate flag and a non-empty area name, since the area name is what
        // tells the two entries apart; getAreaName loads the Area on every call.
        return (this.mIsDuplicate && !StringUtils.isEmpty(getAreaName()));
    }

    public void setIsDuplicate(boolean isDuplicate) {
        this.mIsDuplicate = isDuplicate;
    }

    //transient property used to set duplicate name
    private boolean mIsDuplicate;

    public boolean isHomeGlanceSortOrderSet() {
        return homeGlanceSortOrder != ORDER_NOT_SET;
    }

    public boolean isWidgetSortOrderSet() {
        return widgetSortOrder != ORDER_NOT_SET;
    }

    public String getName(Context context) {
        // Buttons show their engraving text and zones their name; any other domain object, or
        // none, gives an empty string.
        String name = "";
        DradalorDomainObject dradalorDomainObject = getDomainObject();
        if (dradalorDomainObject != null) {
            if (dradalorDomainObject instanceof Button) {
                name = ((Button) dradalorDomainObject).getEngravingForUI(context);
            } else if (dradalorDomainObject instanceof Zone) {
                name = dradalorDomainObject.getName();
            }
        }
        return name;
    }

    public String getAreaName() {
        // Empty string when areaUUID matches no Area.
        String areaName = "";
        Area area = Area.load(areaUUID);
        if (area != null) {
            areaName = area.getName();
        }
        return areaName;
    }
    //endregion

    //region Getters/Setters
    public int getWidgetSortOrder() {
        return widgetSortOrder;
    }

    public void setWidgetSortOrder(int widgetSortOrder) {
        this.widgetSortOrder = widgetSortOrder;
    }

    public int getHomeGlanceSortOrder() {
        return homeGlanceSortOrder;
    }

    public void setHomeGlanceSortOrder(int homeGlanceSortNo) {
        this.homeGlanceSortOrder = homeGlanceSortNo;
    }

    /**
     * Returns the highest stored home glance order plus one, or 0 when the table has no rows; for
     * example, stored orders 0, 2 and 5 give 6. Rows are not filtered by showOn, so orders of rows
     * hidden from home glance also count.
     */
    private static int getHomeglanceMaxSortNo() {
        int maxSortNo = 0;
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        QueryBuilder qb = favoriteObjectDao.queryBuilder();
        qb.where(Properties.HomeGlanceSortOrder.isNotNull())
                .orderDesc(Properties.HomeGlanceSortOrder)
                .limit(1)
                .list();
        Query query = qb.build();
        // The descending order plus limit(1) leaves at most the single highest row in this list.
        List<FavoriteObject> homeGlanceItems = (List<FavoriteObject>) query.list();
        if (homeGlanceItems.size() > 0) {
            maxSortNo = homeGlanceItems.get(0).getHomeGlanceSortOrder() + 1;
        }
        return maxSortNo;
    }

    /**
     * Same rule as getHomeglanceMaxSortNo, applied to widgetSortOrder: stored orders 1 and 3 give
     * 4, and an empty table gives 0.
     */
    private static int getWidgetMaxSortNo() {
        int maxSortNo = 0;
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        QueryBuilder qb = favoriteObjectDao.queryBuilder();
        qb.where(Properties.WidgetSortOrder.isNotNull())
                .orderDesc(Properties.WidgetSortOrder)
                .limit(1)
                .list();
        Query query = qb.build();
        List<FavoriteObject> widgetOBjects = (List<FavoriteObject>) query.list();
        if (widgetOBjects.size() > 0) {
            maxSortNo = widgetOBjects.get(0).getWidgetSortOrder() + 1;
        }
        return maxSortNo;
    }

    public int getShowOn() {
        return showOn;
    }

    public void setShowOn(int showOn) {
        this.showOn = showOn;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public ItemTypesEnum getFavoriteItemType() {
        return favoriteItemType;
    }

    public void setFavoriteItemType(ItemTypesEnum favoriteItemType) {
        this.favoriteItemType = favoriteItemType;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getAreaUUID() {
        return areaUUID;
    }

    public void setAreaUUID(String areaUUID) {
        this.areaUUID = areaUUID;
    }
    //endregion

    //region ActiveRecord
    /**
     * Insert favorite element into database.
     *
     * @return return true if favorite item was successfully inserted.
     * @throws DaoException
     */
    public boolean insert() throws DaoException {
        // Works as an upsert keyed by UUID: a new UUID is inserted as this object, and an existing
        // one has this object's values merged into the stored row, which is then updated.
        FavoriteObject newFav;
        boolean response;
        // Attaches the project-wide session so that myDao is non-null for the load below.
        if (myDao == null) {
            this.setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }
        newFav = myDao.load(this.getUUID());
        if (newFav == null) {
            setSortOrderIfUnset(this);
            // greenDAO insert returns the new row id, so any id of 0 or more counts as success.
            response = (myDao.insert(this) > -1);
            AppLog.i(TAG, "FavoriteObject Entry inserted " + this.getUUID() + " Result:" + response);
        } else {
            // Merging into the loaded row rather than writing this object keeps the stored UUID,
            // icon and type when this object leaves them null.
            newFav.merge(this);
            setSortOrderIfUnset(newFav);
            // Throws DaoException if the loaded row has no DAO attached.
            response = newFav.update();

        }
        return response;
    }

    /**
     * Fills only targets the favorite is shown on and whose order is still ORDER_NOT_SET. For
     * example, with the widget bit set, widgetSortOrder 0 and a highest stored widget order of 4,
     * the order becomes 5. Since each call queries the table, a list inserted one by one into an
     * empty table gets 0, 1 and 2 in turn.
     */
    private void setSortOrderIfUnset(FavoriteObject favoriteObject) {
        if (favoriteObject.isShowOnHomeGlance()) {
            if (!favoriteObject.isHomeGlanceSortOrderSet()) {
                favoriteObject.homeGlanceSortOrder = getHomeglanceMaxSortNo();
            }
        }
        if (favoriteObject.isShowOnWidget()) {
            if (!favoriteObject.isWidgetSortOrderSet()) {
                favoriteObject.widgetSortOrder = getWidgetMaxSortNo();
            }
        }
    }

    public void merge(FavoriteObject newFav) {
        // UUID, icon and type are copied only when non-null. Area UUID, showOn and both sort
        // orders are always overwritten, even with null or ORDER_NOT_SET, so an unset order here
        // is reassigned by setSortOrderIfUnset in insert.
        if (newFav.getUUID() != null) {
            this.setUUID(newFav.getUUID());
        }
        if (newFav.getIconName() != null) {
            this.setIconName(newFav.getIconName());
        }
        if (newFav.getFavoriteItemType() != null) {
            this.setFavoriteItemType(newFav.getFavoriteItemType());
        }
        this.setAreaUUID(newFav.getAreaUUID());
        this.setShowOn(newFav.getShowOn());
        this.setHomeGlanceSortOrder(newFav.getHomeGlanceSortOrder());
        this.setWidgetSortOrder(newFav.getWidgetSortOrder());
    }

    public boolean update() {
        // Unlike insert, update does not attach a session by itself; the entity must already have
        // a DAO through setDaoSession. Returns true whenever no exception is thrown.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
        return true;
    }

    public boolean delete() {
        // A detached entity is deleted by primary key through the project session; an attached one
        // goes through its own DAO.
        if (myDao == null && getUUID() != null) {
            final FavoriteObjectDao objectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
            objectDao.deleteByKey(this.getUUID());
            return true;
        }
        myDao.delete(this);
        return true;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which update() throws.
        myDao = daoSession != null ? daoSession.getFavoriteObjectDao() : null;
    }

    /**
     * Call this method to get list of all fav.
     *
     * @return List of FavoriteObject
     */
    public static List<FavoriteObject> loadAll() throws DaoException {
        // Returns null instead of a list when an android SQLException is caught, so callers must
        // check for null.
        List<FavoriteObject> favItems = null;
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        try {
            favItems = favoriteObjectDao.loadAll();
        } catch (SQLException ex) {
            AppLog.d(TAG, ex.getMessage());
        }
        return favItems;
    }

    public static HashMap<String, Integer> getAreaFavoriteCount(ItemTypesEnum itemsType) {
        // Maps area UUID to the number of favorites of itemsType in that area; for example, two
        // devices in area A and one in B give {A=2, B=1}. Types are compared by ordinal, as
        // stored. Rows with a null area are left out, because NULL IN (...) is not true. No
        // matching rows give an empty map.
        HashMap<String, Integer> areaFavCount = new HashMap<>();
        //SQL Query for all Areas and respective favorite count
        String sqlQuery = "SELECT "
                + Properties.AreaUUID.columnName + ",Count(*) "
                + "FROM FAVORITE_OBJECT WHERE "
                + Properties.FavoriteItemType.columnName + " = " + itemsType.ordinal()
                + " AND " + Properties.AreaUUID.columnName + " IN (SELECT " + Properties.AreaUUID.columnName + " FROM FAVORITE_OBJECT)"
                + "GROUP BY " + Properties.AreaUUID.columnName;

        Cursor rawQuery = ProjectDaoHelper.getInstance().getDaoSession().getDatabase().rawQuery(sqlQuery, null);
        //Insert areaUUID and Count into Map
        if (rawQuery != null) {
            if (rawQuery.getCount() > 0) {
                rawQuery.moveToFirst();
                do {
                    String areaUUID = rawQuery.getString(0);
                    int count = rawQuery.getInt(1);
                    areaFavCount.put(areaUUID, count);
                } while (rawQuery.moveToNext());
            }
            // The cursor is closed whether or not it had rows.
            rawQuery.close();
        }
        return areaFavCount;
    }

    /**
     * Returns the stored showOn flags for objUUID, or null when it is not a favorite; only the DAO
     * of this instance is used, not its fields.
     */
    public Integer isFavorite(String objUUID) {

        if (myDao == null) {
            this.setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }

        QueryBuilder<FavoriteObject> qb = myDao.queryBuilder();
        qb.where(Properties.UUID.eq(objUUID));
        List<FavoriteObject> favObjects = qb.list();
        Integer favShowOn = null;
        if (!GeneralHelper.isCollectionNullOrEmpty(favObjects)) {
            favShowOn = favObjects.get(0).getShowOn();
        }
        return favShowOn;
    }


    /**
     * The null in eq(null) is only a placeholder: setParameter(0, ...) on the built query binds
     * the type ordinal in its place. Counts rows of that type in every area and for every showOn
     * value.
     */
    public static int getDefaultSystemFavoriteCount(ItemTypesEnum itemsType) {
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        QueryBuilder qb = favoriteObjectDao.queryBuilder();
        qb.where(Properties.FavoriteItemType.eq(null));
        Query query = qb.build();
        query.setParameter(0, itemsType.ordinal());
        List<FavoriteObject> items = query.list();
        return items.size();
    }

    public static int getWidgetCount() {
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        QueryBuilder qb = favoriteObjectDao.queryBuilder();

        // Produces the SQL condition SHOW_ON & value, which SQLite treats as true when the result
        // is non-zero, so it matches any row with the widget bit set, whatever its other bits.
        WhereCondition showOnCondition = new WhereCondition.PropertyCondition(Properties.ShowOn,
                "&?", FavoriteShowOnOptionEnum.WIDGET.getValue());
        qb.where(showOnCondition);
        Query query = qb.build();
        query.setParameter(0, FavoriteShowOnOptionEnum.WIDGET.getValue());
        // Counts widget favorites of every item type.
        List<FavoriteObject> items = query.list();
        return items.size();
    }

    public boolean updateSortOrders(final FavoriteShowOnOptionEnum showOnOption) {
        // Copies only the sort order of the chosen target from this object onto the stored row,
        // leaving all other columns as stored. Returns false when the UUID is not stored or the
        // option is neither WIDGET nor HOMEGLANCE.
        boolean update = false;

        //Find
        if (myDao == null) {
            this.setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }
        FavoriteObject existingItem = myDao.load(this.getUUID());
        if (existingItem != null) {
            if (showOnOption == FavoriteShowOnOptionEnum.WIDGET) {
                existingItem.setWidgetSortOrder(this.getWidgetSortOrder());
                update = existingItem.update();
            } else if (showOnOption == FavoriteShowOnOptionEnum.HOMEGLANCE) {
                existingItem.setHomeGlanceSortOrder(this.getHomeGlanceSortOrder());
                update = existingItem.update();
            }
        }
        return update;
    }

    public static Map<String, FavoriteObject> loadAll(final String areaUUID, ItemTypesEnum type) {
        // Filters the type query in memory by area and keys the result by UUID. areaUUID must be
        // non-null because equals is called on it. The result is never null, even when the query
        // fails.
        Map<String, FavoriteObject> favUUIDList = new HashMap<>();
        List<FavoriteObject> favoriteItemList = loadAll(type);
        if (!GeneralHelper.isCollectionNullOrEmpty(favoriteItemList)) {
            for (FavoriteObject favoriteItem : favoriteItemList) {
                if (areaUUID.equals(favoriteItem.getAreaUUID())) {
                    favUUIDList.put(favoriteItem.getUUID(), favoriteItem);
                }

            }
        }
        return favUUIDList;
    }

    public static List<FavoriteObject> loadAll(final ItemTypesEnum favoritesType) {

        // Types are matched by ordinal, as they are stored. Returns null if an android
        // SQLException is caught.
        List<FavoriteObject> favItems = null;
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        try {
            QueryBuilder<FavoriteObject> queryBuilder = favoriteObjectDao.queryBuilder();
            queryBuilder.where(Properties.FavoriteItemType.eq(favoritesType.ordinal()));
            Query<FavoriteObject> query = queryBuilder.build();
            favItems = query.list();
        } catch (SQLException ex) {
            AppLog.e(TAG, ex.getMessage());
        }

        return favItems;
    }

    /**
     * Get favorite devices to be shown on HG
     */
    public static List<FavoriteObject> getHomeGlanceDevices() {
        // Matches device favorites with the home glance bit set, ordered by the sort column that
        // FavoriteHelper picks for HOMEGLANCE.
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        QueryBuilder qb = favoriteObjectDao.queryBuilder();
        WhereCondition showOnCondition = new WhereCondition.PropertyCondition(Properties.ShowOn,
                "&?", FavoriteShowOnOptionEnum.HOMEGLANCE.getValue());
        qb.where(Properties.FavoriteItemType.eq(null), showOnCondition);
        qb.orderAsc(FavoriteHelper.getSelectedShowOnOptionColumnName(FavoriteShowOnOptionEnum.HOMEGLANCE));
        final Query query = qb.build();
        // Parameter indices follow the order of the where conditions: 0 is the item type
        // placeholder and 1 is the showOn bit.
        query.setParameter(0, ItemTypesEnum.TYPE_DEVICES.ordinal());
        query.setParameter(1, FavoriteShowOnOptionEnum.HOMEGLANCE.getValue());
        return query.list();
    }

    /**
     * Update favorite elements with new sort order of favorites.
     */
    public static void updateFavoriteSceneDevice(final List<FavoriteObject> updateFavs) {
        // Each item is upserted on its own through insert, with no transaction, so a DaoException
        // stops the loop and leaves the earlier items already written.
        for (FavoriteObject favoriteObject : updateFavs) {
            favoriteObject.insert();
        }
    }

    /**
     * Delete favorite elements with UUID present in the list.
     *
     * @param deletedFavUUID List of UUID matching with database FavoriteObject.UUID.
     */
    public static void deleteFavorites(final List<String> deletedFavUUID) {
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        // Deletes every listed key inside one transaction.
        favoriteObjectDao.deleteByKeyInTx(deletedFavUUID);
    }

    /**
     * Insert list of favorite elements.
     *
     * @param favoriteItemList List of FavoriteObject which we need to insert in table.
     */
    public static void insertAll(final List<FavoriteObject> favoriteItemList) {
        // Upserts each item through insert, so any order still unset is numbered after the current
        // maximum, one item at a time.
        for (FavoriteObject favoriteItem : favoriteItemList) {
            favoriteItem.insert();
        }
    }

    /**
     * Return list of FavoriteObject by favoriteType and favoriteShowOnOption.
     * (e.g) WIDGET/HOMEGLANCE
     */
    public static List<FavoriteObject> getFavoriteItems(final ItemTypesEnum favoriteType,
                                                        final FavoriteShowOnOptionEnum favoriteShowOnOption) {

        // Generalizes getHomeGlanceDevices to any item type and target: rows of favoriteType whose
        // showOn has the target bit set, ascending by that target's sort column.
        final FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        QueryBuilder qb = favoriteObjectDao.queryBuilder();
        WhereCondition showOnCondition = new WhereCondition.PropertyCondition(Properties.ShowOn,
                "&?", favoriteShowOnOption.getValue());
        qb.where(Properties.FavoriteItemType.eq(null), showOnCondition);

        Property orderByShowOnOption = FavoriteHelper.getSelectedShowOnOptionColumnName(favoriteShowOnOption);
        qb.orderAsc(orderByShowOnOption);

        Query query = qb.build();
        // Index 0 binds the type placeholder of eq(null) and index 1 binds the target bit, in the
        // order the conditions were added.
        query.setParameter(0, favoriteType.ordinal());
        query.setParameter(1, favoriteShowOnOption.getValue());
        return query.list();
    }

    /**
     * Call this method to load favObj from its uuid.
     *
     * @return FavoriteObject
     */
    public static FavoriteObject load(final String uuId) {
        // Returns null when no row has this UUID, or when an android SQLException is caught and
        // logged.
        FavoriteObject obj = null;
        FavoriteObjectDao favoriteObjectDao = ProjectDaoHelper.getInstance().getDaoSession().getFavoriteObjectDao();
        try {
            obj = favoriteObjectDao.load(uuId);
        } catch (SQLException ex) {
            AppLog.d(TAG, ex.getMessage());
        }
        return obj;
    }
    //endregion
}
