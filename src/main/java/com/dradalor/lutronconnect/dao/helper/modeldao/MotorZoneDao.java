/*
 * Maps MotorZone objects to rows of the MOTOR_ZONE SQLite table through greenDAO, with the UUID
 * string as primary key. createTable sets the column order, and the Properties ordinals, the
 * 1-based bind indexes in both bindValues overloads and the cursor offsets in readEntity all
 * follow that same order, so a column change must update all of them together. The output type and
 * UI type enums are stored as integers, and the two converter fields turn them into integers and
 * back. _queryArea_Motors lets an Area load its motor zones by parent id, reusing one query that
 * it builds on first use.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.MotorZone;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "MOTOR_ZONE".
*/
public class MotorZoneDao extends AbstractDao<MotorZone, String> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "MOTOR_ZONE";

    public MotorZoneDao(DaoConfig config) {
        super(config);
    }
    
    public MotorZoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Properties of entity MotorZone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the column's position in createTable and its cursor offset, and the bind
         * index is one higher, so INTEGRATION_ID at ordinal 0 is read at offset + 0 and bound at
         * index 1.
         */
        public final static Property IntegrationId = new Property(0, Integer.class, "integrationId", false, "INTEGRATION_ID");
        public final static Property OutputType = new Property(1, Integer.class, "outputType", false, "OUTPUT_TYPE");
        public final static Property UIType = new Property(2, Integer.class, "UIType", false, "UITYPE");
        /**
         * UUID is the only property flagged as primary key, matching the TEXT PRIMARY KEY column.
         */
        public final static Property UUID = new Property(3, String.class, "UUID", true, "UUID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(5, String.class, "parentId", false, "PARENT_ID");
        /**
         * sortOrder is a primitive int and its column is NOT NULL, so it is never null-checked
         * when bound or read.
         */
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property ObjectId = new Property(7, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Href = new Property(8, String.class, "href", false, "HREF");
    }

    /**
     * Shared by both bindValues overloads and both readEntity methods, so the integer written for
     * an enum is the one turned back into it on read.
     */
    private final Converter.LoadTypesConverter loadTypesConverter = new Converter.LoadTypesConverter();
    private final Converter.UiTypesConverter uiTypesConverter = new Converter.UiTypesConverter();

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UUID is the TEXT primary key, declared NOT NULL and UNIQUE, and SORT_ORDER is the only
        // other NOT NULL column; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MOTOR_ZONE\" (" +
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

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOTOR_ZONE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MotorZone entity) {
        // Clearing first makes every parameter NULL, so a field skipped below because it is null
        // is stored as SQL NULL rather than a value left over from an earlier use of the
        // statement.
        stmt.clearBindings();
 
        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }
 
        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            // The enum is stored as the integer the converter returns; a null enum leaves the
            // column NULL.
            stmt.bindLong(2, loadTypesConverter.convertToDatabaseValue(outputType));
        }
 
        DradalorConstant.UiTypes UIType = entity.getUIType();
        if (UIType != null) {
            stmt.bindLong(3, uiTypesConverter.convertToDatabaseValue(UIType));
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            // A null UUID leaves the key parameter NULL, which the NOT NULL primary key column
            // rejects when the row is written.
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
        // Bound without a null check because sortOrder is a primitive int feeding the NOT NULL
        // SORT_ORDER column.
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

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MotorZone entity) {
        // Same bindings as the DatabaseStatement overload but on the Android statement type; both
        // must keep identical indexes and null rules.
        stmt.clearBindings();
 
        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }
 
        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            stmt.bindLong(2, loadTypesConverter.convertToDatabaseValue(outputType));
        }
 
        DradalorConstant.UiTypes UIType = entity.getUIType();
        if (UIType != null) {
            stmt.bindLong(3, uiTypesConverter.convertToDatabaseValue(UIType));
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

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the UUID column, read at offset + 3 because UUID is the fourth column; offset
        // is where this table's columns start in the cursor row.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }    

    /** @inheritdoc */
    @Override
    public MotorZone readEntity(Cursor cursor, int offset) {
        // Builds a new instance through the all-columns constructor, whose argument order must
        // match the column order; each nullable column becomes null when the cursor holds NULL, so
        // the converters only receive non-null integers.
        MotorZone entity = new MotorZone(
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // integrationId
            cursor.isNull(offset + 1) ? null : loadTypesConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // outputType
            cursor.isNull(offset + 2) ? null : uiTypesConverter.convertToEntityProperty(cursor.getInt(offset + 2)), // UIType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // UUID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // parentId
            cursor.getInt(offset + 6), // sortOrder
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // objectId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // href
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MotorZone entity, int offset) {
        // Overwrites every field of an existing instance from the row, using the same offsets and
        // null rules as the constructor-based readEntity.
        entity.setIntegrationId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setOutputType(cursor.isNull(offset + 1) ? null : loadTypesConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setUIType(cursor.isNull(offset + 2) ? null : uiTypesConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
        entity.setUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParentId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSortOrder(cursor.getInt(offset + 6));
        entity.setObjectId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHref(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MotorZone entity, long rowId) {
        // The key is the UUID the entity already carries, so the SQLite rowId is ignored and the
        // entity is left unchanged.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MotorZone entity) {
        // Returns null for a null entity, unlike hasKey, which calls getUUID directly and so needs
        // a non-null entity.
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MotorZone entity) {
        return entity.getUUID() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports entity objects as writable after creation, which fits the setter-based
        // readEntity overload above.
        return true;
    }
    
    /** Internal query to resolve the "motors" to-many relationship of Area. */
    public List<MotorZone> _queryArea_Motors(String parentId) {
        // The query is built once under this DAO's lock and cached in area_MotorsQuery, so later
        // calls skip the build.
        synchronized (this) {
            if (area_MotorsQuery == null) {
                QueryBuilder<MotorZone> queryBuilder = queryBuilder();
                // eq(null) only creates parameter slot 0 for PARENT_ID; the real parent id is set
                // on each call below.
                queryBuilder.where(Properties.ParentId.eq(null));
                area_MotorsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for the calling thread, so setting its parameter
        // does not disturb the same query used on other threads.
        Query<MotorZone> query = area_MotorsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // Returns every MotorZone whose PARENT_ID equals parentId, or an empty list when none
        // match; a null parentId compares as SQL NULL and matches no row.
        return query.list();
    }

    /**
     * Cached query for _queryArea_Motors, null until its first call.
     */
    private Query<MotorZone> area_MotorsQuery;

}
