/*
 * Maps MiscZone objects to and from the LIGHT_ZONE-style MISC_ZONE SQLite table through greenDAO.
 * Column order comes from the Properties ordinals, and everything else follows it. createTable
 * lays the columns out in that order. Both bindValues overloads write each field to parameter slot
 * ordinal plus one. Both readEntity overloads and readKey read from cursor position offset plus
 * ordinal. The string UUID column is the primary key, so keys come from the entity rather than the
 * SQLite row id. Two converters turn the output and UI type enums into integers on write and back
 * on read. A cached, parent-filtered query supplies an area's list of lights.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.LightZone;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The String type argument is the key type, which the UUID getters supply.
 */
public class LightZoneDao extends AbstractDao<LightZone, String> {

    public static final String TABLENAME = "LIGHT_ZONE";

    /**
     * Properties of entity LightZone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 must match the column order in createTable and the cursor offsets in
         * readEntity. Changing one without the others shifts every column that is read.
         */
        public final static Property IntegrationId = new Property(0, Integer.class, "integrationId", false, "INTEGRATION_ID");
        /**
         * Declared as Integer because the column holds the converter's integer, not the enum
         * itself.
         */
        public final static Property OutputType = new Property(1, Integer.class, "outputType", false, "OUTPUT_TYPE");
        public final static Property UIType = new Property(2, Integer.class, "UIType", false, "UITYPE");
        /**
         * This is the only property flagged as the primary key, which is why getKey, hasKey and
         * readKey all work from UUID.
         */
        public final static Property UUID = new Property(3, String.class, "UUID", true, "UUID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(5, String.class, "parentId", false, "PARENT_ID");
        /**
         * It is a primitive int, so the column can be NOT NULL and is read without a null check.
         */
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property ObjectId = new Property(7, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Href = new Property(8, String.class, "href", false, "HREF");
    }

    /**
     * Each DAO has its own converter instances, shared by both bindValues overloads and both
     * readEntity overloads.
     */
    private final Converter.LoadTypesConverter outputTypeConverter = new Converter.LoadTypesConverter();
    private final Converter.UiTypesConverter UITypeConverter = new Converter.UiTypesConverter();

    /**
     * Built lazily in _queryArea_Lights and reused afterwards; construction is guarded by
     * synchronizing on this DAO.
     */
    private Query<LightZone> area_LightsQuery;

    public LightZoneDao(DaoConfig config) {
        super(config);
    }

    public LightZoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LIGHT_ZONE\" (" +
                "\"INTEGRATION_ID\" INTEGER," + // 0: integrationId
                "\"OUTPUT_TYPE\" INTEGER," + // 1: outputType
                "\"UITYPE\" INTEGER," + // 2: UIType
                "\"UUID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 3: UUID
                "\"NAME\" TEXT," + // 4: name
                "\"PARENT_ID\" TEXT," + // 5: parentId
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 6: sortOrder
                "\"OBJECT_ID\" TEXT," + // 7: objectId
                "\"HREF\" TEXT);"); // 8: href
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIGHT_ZONE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LightZone entity) {
        // Clearing first matters because statements are reused. A null field is simply left
        // unbound below, so without clearing it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            // Slot 1 holds property ordinal 0; every bind index here is the ordinal plus one.
            stmt.bindLong(1, integrationId);
        }

        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            // The enum is stored as whatever integer the converter returns, and
            // convertToEntityProperty maps that integer back on read.
            stmt.bindLong(2, outputTypeConverter.convertToDatabaseValue(outputType));
        }

        DradalorConstant.UiTypes uiType = entity.getUIType();
        if (uiType != null) {
            stmt.bindLong(3, UITypeConverter.convertToDatabaseValue(uiType));
        }

        String uuid = entity.getUUID();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(6, parentId);
        }
        // Bound unconditionally because the getter returns a primitive and the column is NOT NULL.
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

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android statement; the
     * two must be edited together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LightZone entity) {
        stmt.clearBindings();

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }

        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            stmt.bindLong(2, outputTypeConverter.convertToDatabaseValue(outputType));
        }

        DradalorConstant.UiTypes uiType = entity.getUIType();
        if (uiType != null) {
            stmt.bindLong(3, UITypeConverter.convertToDatabaseValue(uiType));
        }

        String uuid = entity.getUUID();
        if (uuid != null) {
            stmt.bindString(4, uuid);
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
    protected final String updateKeyAfterInsert(LightZone entity, long rowId) {
        // rowId is ignored because the key is the string UUID already held by the entity, not the
        // SQLite row id.
        return entity.getUUID();
    }

    @Override
    public String getKey(LightZone entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LightZone entity) {
        // True only when a UUID is set; without one there is no key to update or delete by.
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh loaded entities in place.
        return true;
    }

    @Override
    public LightZone readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first because getInt on a NULL cell returns
        // 0, which would otherwise arrive as a real value. offset is the cursor column where this
        // entity's nine columns begin.
        LightZone entity = new LightZone(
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
    public void readEntity(Cursor cursor, LightZone entity, int offset) {
        entity.setIntegrationId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setOutputType(cursor.isNull(offset + 1) ? null : outputTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setUIType(cursor.isNull(offset + 2) ? null : UITypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
        entity.setUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParentId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No null check is needed because the column is NOT NULL.
        entity.setSortOrder(cursor.getInt(offset + 6));
        entity.setObjectId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHref(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the UUID column at position 3, so the key is available without building the
        // entity.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    /** Internal query to resolve the "area_Lights" to-many relationship of Area. */
    public List<LightZone> _queryArea_Lights(String parentId) {
        // Synchronizing ensures that concurrent first calls build the shared query only once.
        synchronized (this) {
            if (area_LightsQuery == null) {
                QueryBuilder<LightZone> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real parent id is supplied on each
                // call below.
                queryBuilder.where(Properties.ParentId.eq(null));
                area_LightsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread query instance, so setting its parameter here does
        // not disturb another thread using the same shared query.
        Query<LightZone> query = area_LightsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

}
