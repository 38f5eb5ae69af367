/*
 * Maps SystemGeofence objects to the SYSTEM_GEOFENCE table for greenDAO, keyed by an autoincrement
 * _id. The bindValues methods write thirteen columns, storing booleans as 1 or 0, and readEntity
 * reads them back in the same order. Deep loads are also supported: getSelectDeep builds a SELECT
 * that left-joins the BUTTON table twice, once for the arrive-scene UUID and once for the
 * leave-scene UUID. loadCurrentDeep then splits each joined row into the geofence and its two
 * Button objects. attachEntity and the deep methods use daoSession, which only the two-argument
 * constructor sets.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.SystemGeofence;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "SYSTEM_GEOFENCE".
*/
public class SystemGeofenceDao extends AbstractDao<SystemGeofence, Long> {

    public static final String TABLENAME = "SYSTEM_GEOFENCE";

    /**
     * Properties of entity SystemGeofence.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column position; the key _id sits at ordinal
         * 2, between the two scene UUIDs and the numeric fields, so readKey reads offset + 2.
         */
        public final static Property ArriveSceneUUID = new Property(0, String.class, "arriveSceneUUID", false, "ARRIVE_SCENE_UUID");
        public final static Property LeaveSceneUUID = new Property(1, String.class, "leaveSceneUUID", false, "LEAVE_SCENE_UUID");
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
        /**
         * Latitude, longitude and radius are primitive doubles, which is why their columns are NOT
         * NULL and they are bound without null checks.
         */
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
        public final static Property Radius = new Property(5, double.class, "radius", false, "RADIUS");
        /**
         * Each boolean flag is stored in an INTEGER column as 0 or 1.
         */
        public final static Property Leave = new Property(6, boolean.class, "leave", false, "LEAVE");
        public final static Property SystemId = new Property(7, int.class, "systemId", false, "SYSTEM_ID");
        public final static Property LeaveAskBeforeActivating = new Property(8, boolean.class, "leaveAskBeforeActivating", false, "LEAVE_ASK_BEFORE_ACTIVATING");
        public final static Property LeaveNotifyAfterActivating = new Property(9, boolean.class, "leaveNotifyAfterActivating", false, "LEAVE_NOTIFY_AFTER_ACTIVATING");
        public final static Property Arrive = new Property(10, boolean.class, "arrive", false, "ARRIVE");
        public final static Property ArriveAskBeforeActivating = new Property(11, boolean.class, "arriveAskBeforeActivating", false, "ARRIVE_ASK_BEFORE_ACTIVATING");
        public final static Property ArriveNotifyAfterActivating = new Property(12, boolean.class, "arriveNotifyAfterActivating", false, "ARRIVE_NOTIFY_AFTER_ACTIVATING");
    }

    /**
     * Set only by the two-argument constructor; attachEntity and every deep-load method use it to
     * reach the Button DAO.
     */
    private DaoSession daoSession;

    /**
     * Text of the joined SELECT, built on the first call to getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    public SystemGeofenceDao(DaoConfig config) {
        super(config);
    }
    
    public SystemGeofenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when the value is left
        // NULL on insert; every column other than the two UUIDs and _id is NOT NULL because its
        // field is primitive.
        db.execSQL("CREATE TABLE " + constraint + "\"SYSTEM_GEOFENCE\" (" + //
                "\"ARRIVE_SCENE_UUID\" TEXT," + // 0: arriveSceneUUID
                "\"LEAVE_SCENE_UUID\" TEXT," + // 1: leaveSceneUUID
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 2: id
                "\"LATITUDE\" REAL NOT NULL ," + // 3: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 4: longitude
                "\"RADIUS\" REAL NOT NULL ," + // 5: radius
                "\"LEAVE\" INTEGER NOT NULL ," + // 6: leave
                "\"SYSTEM_ID\" INTEGER NOT NULL ," + // 7: systemId
                "\"LEAVE_ASK_BEFORE_ACTIVATING\" INTEGER NOT NULL ," + // 8: leaveAskBeforeActivating
                "\"LEAVE_NOTIFY_AFTER_ACTIVATING\" INTEGER NOT NULL ," + // 9: leaveNotifyAfterActivating
                "\"ARRIVE\" INTEGER NOT NULL ," + // 10: arrive
                "\"ARRIVE_ASK_BEFORE_ACTIVATING\" INTEGER NOT NULL ," + // 11: arriveAskBeforeActivating
                "\"ARRIVE_NOTIFY_AFTER_ACTIVATING\" INTEGER NOT NULL );"); // 12: arriveNotifyAfterActivating
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYSTEM_GEOFENCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SystemGeofence entity) {
        // Reset so that a null UUID or id on this entity binds NULL rather than a value left from
        // a previous entity.
        stmt.clearBindings();
 
        String arriveSceneUUID = entity.getArriveSceneUUID();
        if (arriveSceneUUID != null) {
            stmt.bindString(1, arriveSceneUUID);
        }
 
        String leaveSceneUUID = entity.getLeaveSceneUUID();
        if (leaveSceneUUID != null) {
            stmt.bindString(2, leaveSceneUUID);
        }
 
        Long id = entity.getId();
        // A null id stays unbound, which is NULL, so SQLite chooses the row id on insert.
        if (id != null) {
            stmt.bindLong(3, id);
        }
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRadius());
        // Each boolean becomes 1L or 0L; for example, leave true binds 1, and readEntity turns
        // that 1 back into true through getShort != 0.
        stmt.bindLong(7, entity.getLeave() ? 1L: 0L);
        stmt.bindLong(8, entity.getSystemId());
        stmt.bindLong(9, entity.getLeaveAskBeforeActivating() ? 1L: 0L);
        stmt.bindLong(10, entity.getLeaveNotifyAfterActivating() ? 1L: 0L);
        stmt.bindLong(11, entity.getArrive() ? 1L: 0L);
        stmt.bindLong(12, entity.getArriveAskBeforeActivating() ? 1L: 0L);
        stmt.bindLong(13, entity.getArriveNotifyAfterActivating() ? 1L: 0L);
    }

    /**
     * Mirrors the DatabaseStatement overload slot for slot, for the Android SQLiteStatement path,
     * so both overloads have to be edited together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SystemGeofence entity) {
        stmt.clearBindings();
 
        String arriveSceneUUID = entity.getArriveSceneUUID();
        if (arriveSceneUUID != null) {
            stmt.bindString(1, arriveSceneUUID);
        }
 
        String leaveSceneUUID = entity.getLeaveSceneUUID();
        if (leaveSceneUUID != null) {
            stmt.bindString(2, leaveSceneUUID);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRadius());
        stmt.bindLong(7, entity.getLeave() ? 1L: 0L);
        stmt.bindLong(8, entity.getSystemId());
        stmt.bindLong(9, entity.getLeaveAskBeforeActivating() ? 1L: 0L);
        stmt.bindLong(10, entity.getLeaveNotifyAfterActivating() ? 1L: 0L);
        stmt.bindLong(11, entity.getArrive() ? 1L: 0L);
        stmt.bindLong(12, entity.getArriveAskBeforeActivating() ? 1L: 0L);
        stmt.bindLong(13, entity.getArriveNotifyAfterActivating() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(SystemGeofence entity) {
        // After the normal attach, hands the entity the session so it can reach its related
        // objects later; a DAO made with the one-argument constructor passes null here.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id column, 2 past offset, as a Long, or null when it is NULL.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public SystemGeofence readEntity(Cursor cursor, int offset) {
        // Builds a new entity from thirteen columns starting at offset; only the two UUIDs and id
        // can be null, and the rest are read directly because their columns are NOT NULL.
        SystemGeofence entity = new SystemGeofence( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // arriveSceneUUID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // leaveSceneUUID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // id
            cursor.getDouble(offset + 3), // latitude
            cursor.getDouble(offset + 4), // longitude
            cursor.getDouble(offset + 5), // radius
            cursor.getShort(offset + 6) != 0, // leave
            cursor.getInt(offset + 7), // systemId
            cursor.getShort(offset + 8) != 0, // leaveAskBeforeActivating
            cursor.getShort(offset + 9) != 0, // leaveNotifyAfterActivating
            cursor.getShort(offset + 10) != 0, // arrive
            cursor.getShort(offset + 11) != 0, // arriveAskBeforeActivating
            cursor.getShort(offset + 12) != 0 // arriveNotifyAfterActivating
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SystemGeofence entity, int offset) {
        // Refreshes an existing entity in place with the same column mapping as the constructor
        // form.
        entity.setArriveSceneUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLeaveSceneUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
        entity.setRadius(cursor.getDouble(offset + 5));
        entity.setLeave(cursor.getShort(offset + 6) != 0);
        entity.setSystemId(cursor.getInt(offset + 7));
        entity.setLeaveAskBeforeActivating(cursor.getShort(offset + 8) != 0);
        entity.setLeaveNotifyAfterActivating(cursor.getShort(offset + 9) != 0);
        entity.setArrive(cursor.getShort(offset + 10) != 0);
        entity.setArriveAskBeforeActivating(cursor.getShort(offset + 11) != 0);
        entity.setArriveNotifyAfterActivating(cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SystemGeofence entity, long rowId) {
        // For an INTEGER PRIMARY KEY the rowId returned by the insert is the _id value itself, so
        // writing it into the entity keeps the object and its row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SystemGeofence entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SystemGeofence entity) {
        // Only a non-null id counts as a key; an entity without one gets its id through
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Lists all geofence columns under alias T first, then the Button columns under T0, then again
     * under T1; loadCurrentDeep relies on exactly this column order.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getButtonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getButtonDao().getAllColumns());
            builder.append(" FROM SYSTEM_GEOFENCE T");
            // LEFT JOINs keep geofences whose scene UUID is null or matches no Button; in that
            // case the Button columns come back NULL.
            builder.append(" LEFT JOIN BUTTON T0 ON T.\"ARRIVE_SCENE_UUID\"=T0.\"UUID\"");
            builder.append(" LEFT JOIN BUTTON T1 ON T.\"LEAVE_SCENE_UUID\"=T1.\"UUID\"");
            // The trailing space lets callers append a WHERE or other clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected SystemGeofence loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the geofence from the first block of columns, starting at column 0.
        SystemGeofence entity = loadCurrent(cursor, 0, lock);
        // The next block starts after this table's columns: with its 13 columns, the arrive-scene
        // Button begins at offset 13, and the leave-scene Button begins at 13 plus the Button
        // column count.
        int offset = getAllColumns().length;

        // The arrive scene comes from the T0 columns, which were joined on ARRIVE_SCENE_UUID.
        entity.setArriveScene(loadCurrentOther(daoSession.getButtonDao(), cursor, offset));
        offset += daoSession.getButtonDao().getAllColumns().length;

        // The leave scene comes from the T1 columns, which were joined on LEAVE_SCENE_UUID.
        entity.setLeaveScene(loadCurrentOther(daoSession.getButtonDao(), cursor, offset));

        return entity;    
    }

    public SystemGeofence loadDeep(Long key) {
        // Loading by a single key value requires the table to have exactly one key column.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality condition with a placeholder on the key column under alias T, so the
        // key is matched on the geofence and not on the joined Buttons.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes string arguments, so the numeric key is passed as its decimal text; for
        // example, 42 becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means no geofence has that id, so the result is null; more than one row is
            // rejected because the key should match only one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true lets loadCurrent take the identity-scope lock itself, since this path
            // reads only one row.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every exit, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new SystemGeofence objects. */
    public List<SystemGeofence> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Sized to the row count, since each row yields one geofence.
        List<SystemGeofence> list = new ArrayList<SystemGeofence>(count);
        
        // An empty cursor skips locking altogether and returns an empty list.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and given room for count
            // entries, which is why loadCurrentDeep is called with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocked in finally so that a failure while reading a row does not leave the
                // scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether loading succeeds or throws, so callers must not use it afterwards.
     */
    protected List<SystemGeofence> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<SystemGeofence> queryDeep(String where, String... selectionArg) {
        // where is appended unchanged after the deep SELECT, so it must begin with a clause
        // keyword, for example "WHERE T.SYSTEM_ID=?" with selectionArg {"3"}; columns should be
        // qualified by alias T, T0 or T1.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }


}
