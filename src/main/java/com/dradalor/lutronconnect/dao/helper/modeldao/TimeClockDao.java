/*
 * Maps TimeClock entities to the TIME_CLOCK table, keyed by UUID, and looks up every timeclock
 * that shares one PARENT_ID. bindValues and the readEntity overloads convert between objects and
 * rows using one column order, with the UUID at ordinal 1. attachEntity gives each managed
 * TimeClock the session. _queryProject_TimeClocks builds its parameterized query once, caches it
 * in project_TimeClocksQuery, and then runs a per-thread copy with the requested parent id.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.TimeClock;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "TIME_CLOCK", keyed by the timeclock UUID. PARENT_ID is the project UUID and
 * TIME_CLOCK_MODE_ID the UUID of its normal mode in TIMECLOCK_MODE.
 */
public class TimeClockDao extends AbstractDao<TimeClock, String> {

    public static final String TABLENAME = "TIME_CLOCK";

    /**
     * Properties of entity TimeClock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match createTable order, bind positions minus one and cursor offsets. For
         * example, Name at ordinal 3 is bound at position 4 and read at offset plus 3.
         */
        public final static Property SortOrder = new Property(0, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property UUID = new Property(1, String.class, "UUID", true, "UUID");
        public final static Property IntegrationID = new Property(2, Integer.class, "integrationID", false, "INTEGRATION_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(4, String.class, "parentId", false, "PARENT_ID");
        public final static Property TimeClockModeId = new Property(5, String.class, "timeClockModeId", false, "TIME_CLOCK_MODE_ID");
    }

    /**
     * Null when the config-only constructor built this DAO, in which case attachEntity passes null
     * to the entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first relationship lookup and reused after that. Its creation is guarded by
     * synchronizing on this DAO.
     */
    private Query<TimeClock> project_TimeClocksQuery;

    public TimeClockDao(DaoConfig config) {
        super(config);
    }

    public TimeClockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGRATION_ID is a nullable INTEGER, unlike SORT_ORDER, so a timeclock row may have no
        // integration id.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_CLOCK\" (" + //
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 0: sortOrder
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 1: UUID
                "\"INTEGRATION_ID\" INTEGER ," + // 2: integrationID
                "\"NAME\" TEXT ," + // 3: name
                "\"PARENT_ID\" TEXT ," + // 4: parentId
                "\"TIME_CLOCK_MODE_ID\" TEXT);"); // 5: timeClockModeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_CLOCK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TimeClock entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSortOrder());

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }

        // integrationID is a boxed Integer. When it is null the slot stays cleared and the column
        // gets NULL, and readEntity maps NULL back to null rather than 0.
        Integer integrationID = entity.getIntegrationID();
        if (integrationID != null) {
            stmt.bindLong(3, integrationID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        // parentId is the value _queryProject_TimeClocks filters on. A null parentId stores NULL.
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(5, parentId);
        }

        String timeClockModeId = entity.getTimeClockModeId();
        if (timeClockModeId != null) {
            stmt.bindString(6, timeClockModeId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TimeClock entity) {
        // Same bindings as the DatabaseStatement overload above, for the Android statement type.
        // Change both overloads together.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSortOrder());

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }

        Integer integrationID = entity.getIntegrationID();
        if (integrationID != null) {
            stmt.bindLong(3, integrationID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(5, parentId);
        }

        String timeClockModeId = entity.getTimeClockModeId();
        if (timeClockModeId != null) {
            stmt.bindString(6, timeClockModeId);
        }
    }

    @Override
    protected final void attachEntity(TimeClock entity) {
        // The entity receives this DAO's session, which is null if the config-only constructor was
        // used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 1 is the primary key.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public TimeClock readEntity(Cursor cursor, int offset) {
        // With offset 0, a row (2, "x", NULL, ...) reads as sortOrder 2, UUID "x" and
        // integrationID null.
        TimeClock entity = new TimeClock( //
                cursor.getInt(offset + 0), // sortOrder
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // integrationID
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // parentId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // timeClockModeId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TimeClock entity, int offset) {
        // Overwrites each field of an existing TimeClock in the same order and with the same null
        // handling as the constructor-based overload.
        entity.setSortOrder(cursor.getInt(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntegrationID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParentId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeClockModeId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(TimeClock entity, long rowId) {
        // The UUID is the key, so the SQLite row id is ignored and the entity is left unchanged.
        return entity.getUUID();
    }

    @Override
    public String getKey(TimeClock entity) {
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TimeClock entity) {
        // Needs a non-null entity, and checks only that a UUID is set.
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "timeClocks" to-many relationship of Project. */
    public List<TimeClock> _queryProject_TimeClocks(String parentId) {
        // The lock covers only the one-time build. Two threads that both make a first call
        // therefore cannot each build a query and overwrite the cached one.
        synchronized (this) {
            if (project_TimeClocksQuery == null) {
                QueryBuilder<TimeClock> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder, which setParameter replaces on
                // every call.
                queryBuilder.where(Properties.ParentId.eq(null));
                project_TimeClocksQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance tied to the calling thread. Setting the
        // parameter on it therefore does not change the value another thread's copy is using.
        Query<TimeClock> query = project_TimeClocksQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // Returns the TIME_CLOCK rows whose PARENT_ID equals parentId, in no set order since the
        // builder adds none. The list is empty when no row matches.
        return query.list();
    }

}
