/*
 * Maps FavoriteObject entities to and from the FAVORITE_OBJECT table through greenDAO's
 * AbstractDao, with the UUID string as primary key. The nested Properties ordinals, the column
 * order in createTable, the 1-based bind indexes in both bindValues overloads and the cursor
 * offsets in readKey and both readEntity methods all describe the same seven-column layout, so a
 * column added or moved must change in all of them together. The favorite item type is the only
 * field stored through a converter, on write and on read. The entity supplies the key rather than
 * SQLite, so an insert writes nothing back into the entity.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.FavoriteObject;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FAVORITE_OBJECT", keyed by the UUID of the favorited object. The columns are
 * the ones MigrateV4ToV5 creates; FAVORITE_ITEM_TYPE holds the ItemTypesEnum ordinal.
 */
public class FavoriteObjectDao extends AbstractDao<FavoriteObject, String> {

    public static final String TABLENAME = "FAVORITE_OBJECT";

    /**
     * Properties of entity FavoriteObject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal is the column's position, so AreaUUID (0) is bound at index 1 and read
         * at offset + 0.
         */
        public final static Property AreaUUID = new Property(0, String.class, "areaUUID", false, "AREA_UUID");
        public final static Property UUID = new Property(1, String.class, "UUID", true, "UUID");
        /**
         * Declared as Integer because the column holds the converter's database value, not the
         * enum itself; a NULL column means no item type.
         */
        public final static Property FavoriteItemType = new Property(2, Integer.class, "favoriteItemType", false, "FAVORITE_ITEM_TYPE");
        public final static Property IconName = new Property(3, String.class, "iconName", false, "ICON_NAME");
        /**
         * The visibility and sort-order fields are primitive int and their columns NOT NULL, so
         * they are always bound and read without a null check.
         */
        public final static Property ShowOn = new Property(4, int.class, "showOn", false, "SHOW_ON");
        public final static Property HomeGlanceSortOrder = new Property(5, int.class, "homeGlanceSortOrder", false, "HOME_GLANCE_SORT_ORDER");
        public final static Property WidgetSortOrder = new Property(6, int.class, "widgetSortOrder", false, "WIDGET_SORT_ORDER");
    }

    /**
     * One converter instance serves both bind overloads and both readEntity methods for the item
     * type column.
     */
    private final Converter.FavoriteItemTypeConverter favoriteItemTypeConverter = new Converter.FavoriteItemTypeConverter();

    /**
     * With this constructor no session is passed to the base class, and this class keeps no
     * session of its own.
     */
    public FavoriteObjectDao(DaoConfig config) {
        super(config);
    }

    public FavoriteObjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call succeeds on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_OBJECT\" (" + //
                "\"AREA_UUID\" TEXT ," + // 0: areaUUID
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 1: UUID
                "\"FAVORITE_ITEM_TYPE\" INTEGER ," + // 2: favoriteItemType
                "\"ICON_NAME\" TEXT ," + // 3: iconName
                "\"SHOW_ON\" INTEGER NOT NULL ," + // 4: showOn
                "\"HOME_GLANCE_SORT_ORDER\" INTEGER NOT NULL ," + // 5: homeGlanceSortOrder
                "\"WIDGET_SORT_ORDER\" INTEGER NOT NULL);"); // 6: widgetSortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_OBJECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteObject entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // A null text field is left unbound, which stores SQL NULL; AREA_UUID and ICON_NAME allow
        // it.
        String areaUUID = entity.getAreaUUID();
        if (areaUUID != null) {
            stmt.bindString(1, areaUUID);
        }

        // An entity must have a UUID before it is inserted, because a null leaves the NOT NULL
        // primary key slot empty and SQLite rejects the row.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }

        ItemTypesEnum favoriteItemType = entity.getFavoriteItemType();
        if (favoriteItemType != null) {
            // The enum is turned into its stored number here and turned back by the same converter
            // in readEntity, so both directions must stay consistent.
            stmt.bindLong(3, favoriteItemTypeConverter.convertToDatabaseValue(favoriteItemType));
        }

        String iconName = entity.getIconName();
        if (iconName != null) {
            stmt.bindString(4, iconName);
        }

        // Bound unconditionally since the getter returns a primitive; index 5 is Property ordinal
        // 4.
        stmt.bindLong(5, entity.getShowOn());

        stmt.bindLong(6, entity.getHomeGlanceSortOrder());

        stmt.bindLong(7, entity.getWidgetSortOrder());
    }

    /**
     * Same bindings as the DatabaseStatement overload but for the platform SQLiteStatement; the
     * two must be edited together or the two statement paths would write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteObject entity) {
        stmt.clearBindings();

        String areaUUID = entity.getAreaUUID();
        if (areaUUID != null) {
            stmt.bindString(1, areaUUID);
        }

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }

        ItemTypesEnum favoriteItemType = entity.getFavoriteItemType();
        if (favoriteItemType != null) {
            stmt.bindLong(3, favoriteItemTypeConverter.convertToDatabaseValue(favoriteItemType));
        }

        String iconName = entity.getIconName();
        if (iconName != null) {
            stmt.bindString(4, iconName);
        }

        stmt.bindLong(5, entity.getShowOn());

        stmt.bindLong(6, entity.getHomeGlanceSortOrder());

        stmt.bindLong(7, entity.getWidgetSortOrder());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 1 is the primary key.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    /**
     * offset is the cursor index of this entity's first column, 0 for a plain query of this table;
     * the argument order must match the FavoriteObject constructor's parameters.
     */
    @Override
    public FavoriteObject readEntity(Cursor cursor, int offset) {
        FavoriteObject entity = new FavoriteObject( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // areaUUID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
                cursor.isNull(offset + 2) ? null : favoriteItemTypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)), // favoriteItemType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconName
                cursor.getInt(offset + 4), // showOn
                cursor.getInt(offset + 5), // homeGlanceSortOrder
                cursor.getInt(offset + 6) // widgetSortOrder
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing instance from the row, in the same column order as the
     * constructor form, for cases where the base class reloads an entity already in memory.
     */
    @Override
    public void readEntity(Cursor cursor, FavoriteObject entity, int offset) {
        entity.setAreaUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFavoriteItemType(cursor.isNull(offset + 2) ? null : favoriteItemTypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
        entity.setIconName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShowOn(cursor.getInt(offset + 4));
        entity.setHomeGlanceSortOrder(cursor.getInt(offset + 5));
        entity.setWidgetSortOrder(cursor.getInt(offset + 6));
    }

    /**
     * The row id SQLite returns is ignored because the key is the text UUID the entity already
     * holds.
     */
    @Override
    protected final String updateKeyAfterInsert(FavoriteObject entity, long rowId) {
        return entity.getUUID();
    }

    /**
     * Returns null both for a null entity and for an entity without a UUID.
     */
    @Override
    public String getKey(FavoriteObject entity) {
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity, so callers must pass a non-null entity.
     */
    @Override
    public boolean hasKey(FavoriteObject entity) {
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
