/*
 * Maps HVACSchedule objects to rows of the HVACSCHEDULE table through greenDAO, keyed by the UUID
 * text column. The days map is stored in a single text column through
 * Converter.DaysOfTheWeekConverter, and the scheduleEnabled boolean is stored as an INTEGER 1 or
 * 0. attachEntity, which AbstractDao calls as it attaches entities, hands each one the DaoSession
 * kept here. _queryHVAC_ScheduleList lazily builds one cached query that selects schedules by
 * parent ID. As with any greenDAO mapping, the Properties ordinals, the CREATE TABLE order, the
 * bind indices and the cursor offsets must all line up.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.HVACSchedule;

import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "HVACSCHEDULE".
*/
public class HVACScheduleDao extends AbstractDao<HVACSchedule, String> {

    public static final String TABLENAME = "HVACSCHEDULE";

    /**
     * Properties of entity HVACSchedule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Days is declared as String because the column holds the converter's text form, not the
         * map the entity exposes.
         */
        public final static Property Days = new Property(0, String.class, "days", false, "Days");
        public final static Property ScheduleNumber = new Property(1, int.class, "scheduleNumber", false, "ScheduleNumber");
        public final static Property ScheduleEnabled = new Property(2, boolean.class, "scheduleEnabled", false, "ScheduleEnabled");
        public final static Property UUID = new Property(3, String.class, "UUID", true, "UUID");
        public final static Property ParentID = new Property(4, String.class, "parentID", false, "parent_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "Name");
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "sortOrder");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Cached query, built once under this DAO's lock by _queryHVAC_ScheduleList and reused on
     * later calls.
     */
    private Query<HVACSchedule> hVAC_ScheduleListQuery;

    /**
     * This single converter instance serves every bind and read in this DAO, turning the days map
     * into column text and back.
     */
    private final Converter.DaysOfTheWeekConverter daysConverter = new Converter.DaysOfTheWeekConverter();

    public HVACScheduleDao(DaoConfig config) {
        super(config);
    }
    
    public HVACScheduleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ScheduleEnabled is declared INTEGER because SQLite has no boolean type; bindValues
        // writes 1 or 0 and readEntity turns the stored value back into a boolean.
        db.execSQL("CREATE TABLE " + constraint + "\"HVACSCHEDULE\" (" + //
                "\"Days\" TEXT," + // 0: days
                "\"ScheduleNumber\" INTEGER NOT NULL ," + // 1: scheduleNumber
                "\"ScheduleEnabled\" INTEGER NOT NULL ," + // 2: scheduleEnabled
                "\"UUID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 3: UUID
                "\"parent_ID\" TEXT," + // 4: parentID
                "\"Name\" TEXT," + // 5: name
                "\"sortOrder\" INTEGER NOT NULL );"); // 6: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HVACSCHEDULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HVACSchedule entity) {
        // Clearing is needed because null days, UUID, parentID or name are left unbound, and
        // without it they would keep the previous entity's values instead of becoming NULL.
        stmt.clearBindings();
 
        Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> days = entity.getDays();
        if (days != null) {
            // A null days map skips the converter and leaves parameter 1 unbound, so the row
            // stores NULL and reads back as null days.
            stmt.bindString(1, daysConverter.convertToDatabaseValue(days));
        }
        stmt.bindLong(2, entity.getScheduleNumber());
        // true is stored as 1 and false as 0 in the ScheduleEnabled column.
        stmt.bindLong(3, entity.getScheduleEnabled() ? 1L: 0L);
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(4, UUID);
        }
 
        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(5, parentID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        stmt.bindLong(7, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HVACSchedule entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement, so both must
        // change together.
        stmt.clearBindings();
 
        Map<DradalorConstant.DAYS_OF_THE_WEEK, Boolean> days = entity.getDays();
        if (days != null) {
            stmt.bindString(1, daysConverter.convertToDatabaseValue(days));
        }
        stmt.bindLong(2, entity.getScheduleNumber());
        stmt.bindLong(3, entity.getScheduleEnabled() ? 1L: 0L);
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(4, UUID);
        }
 
        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(5, parentID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        stmt.bindLong(7, entity.getSortOrder());
    }

    @Override
    protected final void attachEntity(HVACSchedule entity) {
        // The base-class registration runs first, and then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // UUID has ordinal 3, so with offset 0 the key is read from cursor column 3, and with
        // offset 2 it is read from column 5.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }    
    /** @inheritdoc */
    @Override
    public HVACSchedule readEntity(Cursor cursor, int offset) {
        // A NULL Days column bypasses the converter and yields null, and ScheduleEnabled reads as
        // true for any non-zero value, so a stored 1 gives true and 0 gives false.
        HVACSchedule entity = new HVACSchedule( //
            cursor.isNull(offset + 0) ? null : daysConverter.convertToEntityProperty(cursor.getString(offset + 0)), // days
            cursor.getInt(offset + 1), // scheduleNumber
            cursor.getShort(offset + 2) != 0, // scheduleEnabled
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // UUID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // parentID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.getInt(offset + 6) // sortOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HVACSchedule entity, int offset) {
        // Refills an existing instance using the same conversions as the constructor-based
        // readEntity, including the converter and the non-zero boolean rule.
        entity.setDays(cursor.isNull(offset + 0) ? null : daysConverter.convertToEntityProperty(cursor.getString(offset + 0)));
        entity.setScheduleNumber(cursor.getInt(offset + 1));
        entity.setScheduleEnabled(cursor.getShort(offset + 2) != 0);
        entity.setUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParentID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSortOrder(cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(HVACSchedule entity, long rowId) {
        // The UUID is the key, so the SQLite rowId from the insert is not used.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HVACSchedule entity) {
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(HVACSchedule entity) {
        // This dereferences the entity, so callers must pass a non-null instance, unlike with
        // getKey.
        return entity.getUUID() != null;
    }

    /** @inheritdoc */    
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the schedule list of a parent by parent ID. */
    public List<HVACSchedule> _queryHVAC_ScheduleList(String parentID) {
        // Synchronizing on the DAO ensures the shared query is built and assigned once, even when
        // several threads call this method at the same time.
        synchronized (this) {
            if (hVAC_ScheduleListQuery == null) {
                QueryBuilder<HVACSchedule> queryBuilder = queryBuilder();
                // eq(null) is a placeholder condition, replaced on each call by setParameter(0,
                // parentID) below.
                queryBuilder.where(Properties.ParentID.eq(null));
                hVAC_ScheduleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the query, so the parameter set here
        // stays local to the call; for parentID "p1" the result lists every schedule whose
        // parent_ID equals "p1", or is empty if none match.
        Query<HVACSchedule> query = hVAC_ScheduleListQuery.forCurrentThread();
        query.setParameter(0, parentID);
        return query.list();
    }

}
