/*
 * Maps TimeclockMode entities to the TIMECLOCK_MODE table, keyed by UUID, and looks up all modes
 * that belong to one timeclock through TIME_CLOCK_UUID. bindValues writes fields at bind positions
 * one above their Property ordinals, and the readEntity overloads read them back at offset plus
 * the ordinal, with the UUID at ordinal 1. attachEntity gives each managed mode the session.
 * _queryTimeClock_Modes builds its filter query once, caches it, and runs a per-thread copy with
 * the requested timeclock UUID.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.TimeclockMode;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "TIMECLOCK_MODE", keyed by the mode UUID; TIME_CLOCK_UUID is the owning
 * timeclock.
 */
public class TimeclockModeDao extends AbstractDao<TimeclockMode, String> {

    public static final String TABLENAME = "TIMECLOCK_MODE";

    /**
     * Properties of entity TimeclockMode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match createTable order, bind positions minus one and cursor offsets. For
         * example, ModeNumber at ordinal 2 is bound at position 3 and read at offset plus 2.
         */
        public final static Property SortOrder = new Property(0, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property UUID = new Property(1, String.class, "UUID", true, "UUID");
        public final static Property ModeNumber = new Property(2, int.class, "modeNumber", false, "MODE_NUMBER");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property TimeClockUUID = new Property(4, String.class, "timeClockUUID", false, "TIME_CLOCK_UUID");
    }

    /**
     * Null when the config-only constructor built this DAO, in which case attachEntity passes null
     * to the entity.
     */
    private DaoSession daoSession;

    /**
     * Created on the first call to _queryTimeClock_Modes and reused after that, under a lock on
     * this DAO.
     */
    private Query<TimeclockMode> timeClock_ModesQuery;

    public TimeclockModeDao(DaoConfig config) {
        super(config);
    }

    public TimeclockModeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MODE_NUMBER is NOT NULL and filled from a primitive int. TIME_CLOCK_UUID may be NULL,
        // which leaves a mode that no timeclock lookup returns.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMECLOCK_MODE\" (" + //
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 0: sortOrder
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 1: UUID
                "\"MODE_NUMBER\" INTEGER NOT NULL ," + // 2: modeNumber
                "\"NAME\" TEXT ," + // 3: name
                "\"TIME_CLOCK_UUID\" TEXT);"); // 4: timeClockUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMECLOCK_MODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TimeclockMode entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSortOrder());

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }

        // modeNumber is a primitive, so it is always bound, and readEntity reads it without a null
        // check.
        stmt.bindLong(3, entity.getModeNumber());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        // This is the value _queryTimeClock_Modes filters on. A null value stores NULL.
        String timeClockUUID = entity.getTimeClockUUID();
        if (timeClockUUID != null) {
            stmt.bindString(5, timeClockUUID);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TimeclockMode entity) {
        // Same bindings as the DatabaseStatement overload above, for the Android statement type.
        // Change both overloads together.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSortOrder());

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }

        stmt.bindLong(3, entity.getModeNumber());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String timeClockUUID = entity.getTimeClockUUID();
        if (timeClockUUID != null) {
            stmt.bindString(5, timeClockUUID);
        }
    }

    @Override
    protected final void attachEntity(TimeclockMode entity) {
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
    public TimeclockMode readEntity(Cursor cursor, int offset) {
        // With offset 0, a row (1, "m", 3, NULL, "t") reads as sortOrder 1, UUID "m", modeNumber
        // 3, name null and timeClockUUID "t".
        TimeclockMode entity = new TimeclockMode( //
                cursor.getInt(offset + 0), // sortOrder
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
                cursor.getInt(offset + 2), // modeNumber
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // timeClockUUID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TimeclockMode entity, int offset) {
        // Overwrites each field of an existing mode in the same order and with the same null
        // handling as the constructor-based overload.
        entity.setSortOrder(cursor.getInt(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModeNumber(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeClockUUID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(TimeclockMode entity, long rowId) {
        // The UUID is the key, so the SQLite row id is ignored and the entity is left unchanged.
        return entity.getUUID();
    }

    @Override
    public String getKey(TimeclockMode entity) {
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TimeclockMode entity) {
        // Needs a non-null entity, and checks only that a UUID is set.
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "modes" to-many relationship of TimeClock. */
    public List<TimeclockMode> _queryTimeClock_Modes(String timeClockUUID) {
        // The lock covers only the one-time build, so concurrent first calls do not each build and
        // store a query.
        synchronized (this) {
            if (timeClock_ModesQuery == null) {
                QueryBuilder<TimeclockMode> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder, which setParameter fills on
                // every call.
                queryBuilder.where(Properties.TimeClockUUID.eq(null));
                timeClock_ModesQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps this call's parameter from affecting a query running on
        // another thread.
        Query<TimeclockMode> query = timeClock_ModesQuery.forCurrentThread();
        query.setParameter(0, timeClockUUID);
        // Returns every mode whose TIME_CLOCK_UUID equals timeClockUUID, or an empty list. No
        // ordering is applied, so sortOrder is not used here.
        return query.list();
    }

}
