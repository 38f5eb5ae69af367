/*
 * Maps ShadeZone objects to rows of the SHADE_ZONE table for greenDAO, keyed by the text UUID
 * column. The bindValues methods write an entity's fields into insert or update statements, and
 * readKey and readEntity turn cursor rows back into objects. Both sides must follow the column
 * order fixed by the Property ordinals, which are 0 to 9, with bind slots 1 to 10. The outputType
 * and UIType fields pass through converters that store them as integers. The two _query methods
 * return the shade lists for a parent id and for a shade group; each builds its query once and
 * then uses a per-thread copy for every call.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.ShadeZone;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SHADE_ZONE".
*/
public class ShadeZoneDao extends AbstractDao<ShadeZone, String> {

    /**
     * Must match the table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "SHADE_ZONE";

    /**
     * Properties of entity ShadeZone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column position, which readEntity uses as the
         * cursor offset, so UUID at ordinal 3 is read from offset + 3; only UUID is flagged as the
         * primary key.
         */
        public final static Property IntegrationId = new Property(0, Integer.class, "integrationId", false, "INTEGRATION_ID");
        public final static Property OutputType = new Property(1, Integer.class, "outputType", false, "OUTPUT_TYPE");
        public final static Property UIType = new Property(2, Integer.class, "UIType", false, "UITYPE");
        public final static Property UUID = new Property(3, String.class, "UUID", true, "UUID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(5, String.class, "parentId", false, "PARENT_ID");
        /**
         * SortOrder is the only primitive field here, which is why its column is NOT NULL and it
         * is bound and read without a null check.
         */
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property ObjectId = new Property(7, String.class, "objectId", false, "OBJECT_ID");
        public final static Property ShadeGroupId = new Property(8, String.class, "shadeGroupId", false, "SHADE_GROUP_ID");
        public final static Property Href = new Property(9, String.class, "href", false, "HREF");
    }

    /**
     * These converters turn the LoadTypes and UiTypes values into integers on write and back into
     * those types on read, so bindValues and readEntity depend on the same mapping.
     */
    private final Converter.LoadTypesConverter outputTypeConverter = new Converter.LoadTypesConverter();
    private final Converter.UiTypesConverter UITypeConverter = new Converter.UiTypesConverter();
    /**
     * Compiled queries cached for the whole DAO, created lazily under this object's monitor in the
     * two _query methods.
     */
    private Query<ShadeZone> area_ShadesQuery;
    private Query<ShadeZone> shadeGroup_ShadesQuery;

    public ShadeZoneDao(DaoConfig config) {
        super(config);
    }
    
    public ShadeZoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Property ordinals; UUID is the text primary key, so each
        // row needs a non-null UUID that no other row has.
        db.execSQL("CREATE TABLE " + constraint + "\"SHADE_ZONE\" (" + //
                "\"INTEGRATION_ID\" INTEGER," + // 0: integrationId
                "\"OUTPUT_TYPE\" INTEGER," + // 1: outputType
                "\"UITYPE\" INTEGER," + // 2: UIType
                "\"UUID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 3: UUID
                "\"NAME\" TEXT," + // 4: name
                "\"PARENT_ID\" TEXT," + // 5: parentId
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 6: sortOrder
                "\"OBJECT_ID\" TEXT," + // 7: objectId
                "\"SHADE_GROUP_ID\" TEXT," + // 8: shadeGroupId
                "\"HREF\" TEXT);"); // 9: href
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHADE_ZONE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShadeZone entity) {
        // Statements are reused, and a null field is skipped below, so without this reset that
        // slot would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }
 
        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            // The enum is stored as the integer the converter produces, not as text.
            stmt.bindLong(2, outputTypeConverter.convertToDatabaseValue(outputType));
        }
 
        DradalorConstant.UiTypes uIType = entity.getUIType();
        if (uIType != null) {
            stmt.bindLong(3, UITypeConverter.convertToDatabaseValue(uIType));
        }
 
        String UUID = entity.getUUID();
        // A null UUID leaves slot 4 unbound, which means NULL, and the NOT NULL constraint on the
        // key column then rejects the row.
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
        // Bound unconditionally because sortOrder is a primitive and its column is NOT NULL.
        stmt.bindLong(7, entity.getSortOrder());
 
        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(8, objectId);
        }
 
        String shadeGroupID = entity.getShadeGroupId();
        if (shadeGroupID != null) {
            stmt.bindString(9, shadeGroupID);
        }
 
        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(10, href);
        }
    }

    /**
     * Makes the same bindings in the same slots as the DatabaseStatement overload, for the Android
     * SQLiteStatement path, so any column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ShadeZone entity) {
        stmt.clearBindings();
 
        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }
 
        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            stmt.bindLong(2, outputTypeConverter.convertToDatabaseValue(outputType));
        }
 
        DradalorConstant.UiTypes uIType = entity.getUIType();
        if (uIType != null) {
            stmt.bindLong(3, UITypeConverter.convertToDatabaseValue(uIType));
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
 
        String shadeGroupID = entity.getShadeGroupId();
        if (shadeGroupID != null) {
            stmt.bindString(9, shadeGroupID);
        }
 
        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(10, href);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the UUID column, 3 past offset; for example, offset 0 reads cursor column 3,
        // and offset 10 reads column 13 when this entity's columns follow ten others in a joined
        // row.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }    

    /** @inheritdoc */
    @Override
    public ShadeZone readEntity(Cursor cursor, int offset) {
        // Builds a new entity from ten consecutive columns starting at offset: nullable columns
        // become null, the integer codes go back through the converters, and sortOrder is read
        // directly because its column is never NULL.
        ShadeZone entity = new ShadeZone( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // integrationId
            cursor.isNull(offset + 1) ? null : outputTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // outputType
            cursor.isNull(offset + 2) ? null : UITypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)), // UIType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // UUID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // parentId
            cursor.getInt(offset + 6), // sortOrder
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // objectId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // shadeGroupId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // href
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShadeZone entity, int offset) {
        // Overwrites every field of an existing entity from the row with the same mapping as the
        // constructor form, so no stale value survives a refresh.
        entity.setIntegrationId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setOutputType(cursor.isNull(offset + 1) ? null : outputTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setUIType(cursor.isNull(offset + 2) ? null : UITypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
        entity.setUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParentId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSortOrder(cursor.getInt(offset + 6));
        entity.setObjectId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShadeGroupId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHref(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ShadeZone entity, long rowId) {
        // The key is the entity's own UUID, so the SQLite rowId is ignored and nothing is written
        // back to the entity.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ShadeZone entity) {
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ShadeZone entity) {
        // Only the UUID decides this; an entity whose UUID is null is treated as having no key.
        return entity.getUUID() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "shades" to-many relationship of Area. */
    public List<ShadeZone> _queryArea_Shades(String parentId) {
        // The query is built once under this DAO's lock; eq(null) only creates a placeholder
        // parameter, which setParameter fills on each call.
        synchronized (this) {
            if (area_ShadesQuery == null) {
                QueryBuilder<ShadeZone> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentId.eq(null));
                area_ShadesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting the
        // parameter here does not affect queries running on other threads.
        Query<ShadeZone> query = area_ShadesQuery.forCurrentThread();
        // Parameter 0 is the PARENT_ID placeholder, so only rows whose PARENT_ID equals parentId
        // are returned.
        query.setParameter(0, parentId);
        return query.list();
    }

    /** Internal query to resolve the "shades" to-many relationship of ShadeGroup. */
    public List<ShadeZone> _queryShadeGroup_Shades(String shadeGroupID) {
        // Built lazily under the same lock as the area query, but filtering on SHADE_GROUP_ID.
        synchronized (this) {
            if (shadeGroup_ShadesQuery == null) {
                QueryBuilder<ShadeZone> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ShadeGroupId.eq(null));
                shadeGroup_ShadesQuery = queryBuilder.build();
            }
        }
        // A per-thread copy again, so concurrent callers with different group ids do not overwrite
        // each other's parameter.
        Query<ShadeZone> query = shadeGroup_ShadesQuery.forCurrentThread();
        query.setParameter(0, shadeGroupID);
        return query.list();
    }

}
