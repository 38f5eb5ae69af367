/*
 * Maps rows of the FAN_ZONE table to FanZone objects for greenDAO. bindValues writes nine fields
 * to statement slots 1 to 9, turning the output-type and UI-type enums into integers through two
 * converters. readKey and readEntity read columns offset+0 to offset+8 back in the same order,
 * with UUID at ordinal 3 as the key. Because the key is the caller-set UUID, updateKeyAfterInsert
 * ignores the row id. Fans of one area are listed by a lazily built query shared across threads
 * that matches the PARENT_ID text.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.FanZone;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "FAN_ZONE", keyed by the zone UUID; the same columns as the other zone tables.
 */
public class FanZoneDao extends AbstractDao<FanZone, String> {

    public static final String TABLENAME = "FAN_ZONE";

    /**
     * Properties of entity FanZone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal gives both the cursor column, at offset plus ordinal, and the bind slot, at
         * ordinal plus one. For example, UUID at ordinal 3 is read at offset+3 and bound to slot
         * 4, and href at ordinal 8 is read at offset+8 and bound to slot 9.
         */
        public final static Property IntegrationId = new Property(0, Integer.class, "integrationId", false, "INTEGRATION_ID");
        /**
         * Integer because the column stores the LoadTypes converter's number, not the enum.
         */
        public final static Property OutputType = new Property(1, Integer.class, "outputType", false, "OUTPUT_TYPE");
        /**
         * The column is named UITYPE, not UI_TYPE, so raw SQL must use that spelling; queries
         * built from this Property pick it up automatically.
         */
        public final static Property UIType = new Property(2, Integer.class, "UIType", false, "UITYPE");
        /**
         * The only Property with the primary-key flag set.
         */
        public final static Property UUID = new Property(3, String.class, "UUID", true, "UUID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        /**
         * Text, holding the value passed to _queryArea_Fans.
         */
        public final static Property ParentId = new Property(5, String.class, "parentId", false, "PARENT_ID");
        /**
         * A primitive int, hence SORT_ORDER is NOT NULL and is always bound.
         */
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property ObjectId = new Property(7, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Href = new Property(8, String.class, "href", false, "HREF");
    }

    /**
     * Converts the output-type enum for slot 2 and converts the stored integer back on read.
     */
    private final Converter.LoadTypesConverter outputTypeConverter = new Converter.LoadTypesConverter();
    /**
     * Converts the UI-type enum for slot 3 and converts the stored integer back on read.
     */
    private final Converter.UiTypesConverter UITypeConverter = new Converter.UiTypesConverter();

    /**
     * Null with the one-argument constructor; attachEntity passes it on either way.
     */
    private DaoSession daoSession;

    /**
     * Created on the first call to _queryArea_Fans and reused, guarded by the lock on this DAO.
     */
    private Query<FanZone> area_FansQuery;

    public FanZoneDao(DaoConfig config) {
        super(config);
    }

    public FanZoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only UUID and SORT_ORDER are NOT NULL; the other seven columns accept NULL, matching the
        // null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"FAN_ZONE\" (" + //
                "\"INTEGRATION_ID\" INTEGER ," + // 0: integrationId
                "\"OUTPUT_TYPE\" INTEGER ," + // 1: outputType
                "\"UITYPE\" INTEGER ," + // 2: UIType
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 3: UUID
                "\"NAME\" TEXT ," + // 4: name
                "\"PARENT_ID\" TEXT ," + // 5: parentId
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 6: sortOrder
                "\"OBJECT_ID\" TEXT ," + // 7: objectId
                "\"HREF\" TEXT);"); // 8: href
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAN_ZONE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FanZone entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // A null integrationId leaves slot 1 NULL, which reads back as null rather than 0.
        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }

        // Each enum is converted only when it is non-null, so neither converter is called with
        // null here.
        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            stmt.bindLong(2, outputTypeConverter.convertToDatabaseValue(outputType));
        }

        DradalorConstant.UiTypes UIType = entity.getUIType();
        if (UIType != null) {
            stmt.bindLong(3, UITypeConverter.convertToDatabaseValue(UIType));
        }

        // A null UUID leaves slot 4 NULL, and the NOT NULL primary key then makes SQLite reject
        // the row.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(4, UUID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(6, parentId);
        }

        // The primitive sortOrder is bound unconditionally.
        stmt.bindLong(7, entity.getSortOrder());

        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(8, objectId);
        }

        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(9, href);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FanZone entity) {
        // greenDAO uses this overload for Android SQLiteStatement objects, so it must bind the
        // same nine slots as the overload above.
        stmt.clearBindings();

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }

        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            stmt.bindLong(2, outputTypeConverter.convertToDatabaseValue(outputType));
        }

        DradalorConstant.UiTypes UIType = entity.getUIType();
        if (UIType != null) {
            stmt.bindLong(3, UITypeConverter.convertToDatabaseValue(UIType));
        }

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(4, UUID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(6, parentId);
        }

        stmt.bindLong(7, entity.getSortOrder());

        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(8, objectId);
        }

        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(9, href);
        }
    }

    @Override
    protected final void attachEntity(FanZone entity) {
        super.attachEntity(entity);
        // The entity receives the session after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is where this table's columns begin in the cursor row.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 3 is the primary key.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    @Override
    public FanZone readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order; nullable columns are tested with isNull first because
        // getInt and getString cannot signal NULL as a value.
        FanZone entity = new FanZone( //
                cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // integrationId
                cursor.isNull(offset + 1) ? null : outputTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // outputType
                cursor.isNull(offset + 2) ? null : UITypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)), // UIType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // UUID
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // parentId
                cursor.getInt(offset + 6), // sortOrder
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // objectId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // href
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FanZone entity, int offset) {
        // Same mapping as the constructor path above, applied to an existing instance; the two
        // must stay identical.
        entity.setIntegrationId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setOutputType(cursor.isNull(offset + 1) ? null : outputTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setUIType(cursor.isNull(offset + 2) ? null : UITypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
        entity.setUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParentId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSortOrder(cursor.getInt(offset + 6));
        entity.setObjectId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHref(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final String updateKeyAfterInsert(FanZone entity, long rowId) {
        // The caller-set UUID stays the key, so the row id is discarded.
        return entity.getUUID();
    }

    @Override
    public String getKey(FanZone entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FanZone entity) {
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refill an existing FanZone through the three-argument
        // readEntity.
        return true;
    }

    /** Internal query to resolve the "fans" to-many relationship of Area. */
    public List<FanZone> _queryArea_Fans(String parentId) {
        // Only the one-time build is synchronized; later calls skip straight to the cached query.
        synchronized (this) {
            if (area_FansQuery == null) {
                QueryBuilder<FanZone> queryBuilder = queryBuilder();
                // null is a placeholder for parameter 0, replaced by setParameter on each call.
                queryBuilder.where(Properties.ParentId.eq(null));
                area_FansQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy bound to the calling thread, so concurrent callers each
        // set their own parentId.
        Query<FanZone> query = area_FansQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // Example: parentId "A" returns every FanZone whose PARENT_ID text equals "A".
        return query.list();
    }

}
