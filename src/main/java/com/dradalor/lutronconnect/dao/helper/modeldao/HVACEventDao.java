/*
 * Maps HVACEvent objects to rows of the HVACEVENT SQLite table through greenDAO, keyed by the UUID
 * text column rather than the SQLite row id. Column positions are fixed in four places that must
 * agree: the Properties ordinals, the CREATE TABLE column order, the 1-based bind indices and the
 * cursor offsets, so ordinal n is bound at index n+1 and read at offset+n. Writes go through the
 * two bindValues overloads, and reads go through readKey and the two readEntity variants.
 * _queryHVACSchedule_Events lazily builds one parent-ID query that all threads share.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.HVACEvent;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "HVACEVENT".
*/
public class HVACEventDao extends AbstractDao<HVACEvent, String> {

    public static final String TABLENAME = "HVACEVENT";

    /**
     * Properties of entity HVACEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal and matches the cursor offset used
         * in readEntity; the last argument is the SQL column name, which differs from the Java
         * field name for several columns, so queries should reference these constants rather than
         * field names.
         */
        public final static Property HeatSetpoint = new Property(0, double.class, "heatSetpoint", false, "heating_set_point");
        public final static Property CoolSetpoint = new Property(1, double.class, "coolSetpoint", false, "cooling_set_point");
        public final static Property EventNumber = new Property(2, int.class, "eventNumber", false, "event_number");
        public final static Property EventEnabled = new Property(3, int.class, "eventEnabled", false, "event_enabled");
        public final static Property EventTime = new Property(4, String.class, "eventTime", false, "event_time");
        public final static Property ParentID = new Property(5, String.class, "parentID", false, "parent_ID");
        /**
         * UUID is the only property flagged as primary key (true), which is why the DAO's key type
         * is String.
         */
        public final static Property UUID = new Property(6, String.class, "UUID", true, "UUID");
        public final static Property Name = new Property(7, String.class, "name", false, "name");
        public final static Property SortOrder = new Property(8, int.class, "sortOrder", false, "sortOrder");
    }

    /**
     * Null until the first call to _queryHVACSchedule_Events, which builds it while synchronized
     * on this DAO and then reuses it.
     */
    private Query<HVACEvent> hVACSchedule_EventsQuery;

    public HVACEventDao(DaoConfig config) {
        super(config);
    }
    
    public HVACEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "HVACEVENT", so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HVACEVENT\" (" + //
                "\"heating_set_point\" REAL NOT NULL ," + // 0: heatSetpoint
                "\"cooling_set_point\" REAL NOT NULL ," + // 1: coolSetpoint
                "\"event_number\" INTEGER NOT NULL ," + // 2: eventNumber
                "\"event_enabled\" INTEGER NOT NULL ," + // 3: eventEnabled
                "\"event_time\" TEXT," + // 4: eventTime
                "\"parent_ID\" TEXT," + // 5: parentID
                "\"UUID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 6: UUID
                "\"name\" TEXT," + // 7: name
                "\"sortOrder\" INTEGER NOT NULL );"); // 8: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HVACEVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HVACEvent entity) {
        // The statement is reused across entities and a null string field is simply not bound, so
        // without clearing first that parameter would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // Bind indices are 1-based, so ordinal 0 (heatSetpoint) goes to index 1 and ordinal 8
        // (sortOrder) goes to index 9.
        stmt.bindDouble(1, entity.getHeatSetpoint());
        stmt.bindDouble(2, entity.getCoolSetpoint());
        stmt.bindLong(3, entity.getEventNumber());
        stmt.bindLong(4, entity.getEventEnabled());
 
        String eventTime = entity.getEventTime();
        if (eventTime != null) {
            stmt.bindString(5, eventTime);
        }
 
        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(6, parentID);
        }
 
        // A null UUID leaves the primary-key parameter NULL, which the NOT NULL constraint on the
        // UUID column rejects on insert.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(7, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        stmt.bindLong(9, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HVACEvent entity) {
        // Same bindings as the DatabaseStatement overload but for the platform SQLiteStatement, so
        // any change to one must be mirrored in the other.
        stmt.clearBindings();
 
        stmt.bindDouble(1, entity.getHeatSetpoint());
        stmt.bindDouble(2, entity.getCoolSetpoint());
        stmt.bindLong(3, entity.getEventNumber());
        stmt.bindLong(4, entity.getEventEnabled());
 
        String eventTime = entity.getEventTime();
        if (eventTime != null) {
            stmt.bindString(5, eventTime);
        }
 
        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(6, parentID);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(7, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        stmt.bindLong(9, entity.getSortOrder());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset allows reading when HVACEVENT columns start partway through a wider cursor;
        // with offset 3, for example, the UUID comes from cursor column 9.
        return cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }    
    /** @inheritdoc */
    @Override
    public HVACEvent readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, and only the text columns are null-checked because the
        // table declares every numeric column NOT NULL.
        HVACEvent entity = new HVACEvent( //
            cursor.getDouble(offset + 0), // heatSetpoint
            cursor.getDouble(offset + 1), // coolSetpoint
            cursor.getInt(offset + 2), // eventNumber
            cursor.getInt(offset + 3), // eventEnabled
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // eventTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // parentID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // UUID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.getInt(offset + 8) // sortOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HVACEvent entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the
        // constructor-based readEntity above.
        entity.setHeatSetpoint(cursor.getDouble(offset + 0));
        entity.setCoolSetpoint(cursor.getDouble(offset + 1));
        entity.setEventNumber(cursor.getInt(offset + 2));
        entity.setEventEnabled(cursor.getInt(offset + 3));
        entity.setEventTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParentID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUUID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSortOrder(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(HVACEvent entity, long rowId) {
        // The key is the UUID the caller already set, so the SQLite rowId produced by the insert
        // is ignored.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HVACEvent entity) {
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(HVACEvent entity) {
        // Unlike getKey, this dereferences the entity, so callers must pass a non-null instance.
        return entity.getUUID() != null;
    }

    /** @inheritdoc */    
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the events of an HVACSchedule by parent ID. */
    public List<HVACEvent> _queryHVACSchedule_Events(String parentID) {
        // The lock only guards building the shared query once, so two threads arriving together
        // cannot both build and assign it.
        synchronized (this) {
            if (hVACSchedule_EventsQuery == null) {
                QueryBuilder<HVACEvent> queryBuilder = queryBuilder();
                // eq(null) creates a placeholder condition, and setParameter(0, …) below fills in
                // the real parent ID; index 0 is this single where-parameter.
                queryBuilder.where(Properties.ParentID.eq(null));
                hVACSchedule_EventsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread copy of the cached query, so setting the parameter
        // here does not disturb a call on another thread; for parentID "abc" the result is every
        // event whose parent_ID equals "abc", or an empty list if none match.
        Query<HVACEvent> query = hVACSchedule_EventsQuery.forCurrentThread();
        query.setParameter(0, parentID);
        return query.list();
    }

}
