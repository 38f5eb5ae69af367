/*
 * Maps HolidayTimeClockEvent entities to the HOLIDAY_TIME_CLOCK_EVENT table through greenDAO's
 * AbstractDao, with the text UUID in column 7 as primary key. Three fields pass through
 * converters: the variable event and offset type enums are stored as integers, and the date list
 * is stored as one text value. Each is converted on write in bindValues and converted back on read
 * in readEntity. Time and ordering fields are primitive ints in NOT NULL columns and are always
 * bound. An insert keeps the entity's own UUID and ignores the row id, and attachEntity gives each
 * entity the session.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HOLIDAY_TIME_CLOCK_EVENT": timeclock events that run on a list of dates, keyed by
 * the event UUID; PARENT_ID is the timeclock UUID.
 */
public class HolidayTimeClockEventDao extends AbstractDao<HolidayTimeClockEvent, String> {

    public static final String TABLENAME = "HOLIDAY_TIME_CLOCK_EVENT";

    /**
     * Properties of entity HolidayTimeClockEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 12 in the same order as the CREATE TABLE columns, so a column's
         * bind index is its ordinal plus one; for example, Dates (11) binds at 12 and is read at
         * offset + 11.
         */
        public final static Property SortOrder = new Property(0, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Hours = new Property(1, int.class, "hours", false, "HOURS");
        public final static Property Minutes = new Property(2, int.class, "minutes", false, "MINUTES");
        public final static Property OffsetHours = new Property(3, int.class, "offsetHours", false, "OFFSET_HOURS");
        public final static Property OffsetMinutes = new Property(4, int.class, "offsetMinutes", false, "OFFSET_MINUTES");
        /**
         * Integer rather than an enum type because these columns hold the converters' database
         * values; NULL means the event has no variable event or offset type.
         */
        public final static Property VariableEvent = new Property(5, Integer.class, "variableEvent", false, "VARIABLE_EVENT");
        public final static Property OffsetType = new Property(6, Integer.class, "offsetType", false, "OFFSET_TYPE");
        /**
         * The primary key sits in the middle of the column list, which is why readKey reads offset
         * + 7 rather than offset + 0.
         */
        public final static Property UUID = new Property(7, String.class, "UUID", true, "UUID");
        public final static Property EventNumber = new Property(8, int.class, "eventNumber", false, "EVENT_NUMBER");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property ModeList = new Property(10, String.class, "modeList", false, "MODE_LIST");
        /**
         * The whole date list is stored as a single text value produced by the dates converter.
         */
        public final static Property Dates = new Property(11, String.class, "dates", false, "DATES");
        public final static Property ParentId = new Property(12, String.class, "parentId", false, "PARENT_ID");
    }

    /**
     * The three converters are created once per DAO and used by both bind overloads and both
     * readEntity methods.
     */
    private final Converter.VariableEventEnumConverter variableEventConverter = new Converter.VariableEventEnumConverter();
    private final Converter.OffsetTypeEnumConverter offsetTypeConverter = new Converter.OffsetTypeEnumConverter();
    private final Converter.DateListConverter datesConverter = new Converter.DateListConverter();

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes null to
     * entities.
     */
    private DaoSession daoSession;

    public HolidayTimeClockEventDao(DaoConfig config) {
        super(config);
    }

    public HolidayTimeClockEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // OFFSET_HOURS and OFFSET_MINUTES are NOT NULL, so every row stores a number for the
        // offset and never NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HOLIDAY_TIME_CLOCK_EVENT\" (" + //
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 0: sortOrder
                "\"HOURS\" INTEGER NOT NULL ," + // 1: hours
                "\"MINUTES\" INTEGER NOT NULL ," + // 2: minutes
                "\"OFFSET_HOURS\" INTEGER NOT NULL ," + // 3: offsetHours
                "\"OFFSET_MINUTES\" INTEGER NOT NULL ," + // 4: offsetMinutes
                "\"VARIABLE_EVENT\" INTEGER ," + // 5: variableEvent
                "\"OFFSET_TYPE\" INTEGER ," + // 6: offsetType
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 7: UUID
                "\"EVENT_NUMBER\" INTEGER NOT NULL ," + // 8: eventNumber
                "\"NAME\" TEXT ," + // 9: name
                "\"MODE_LIST\" TEXT ," + // 10: modeList
                "\"DATES\" TEXT ," + // 11: dates
                "\"PARENT_ID\" TEXT);"); // 12: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOLIDAY_TIME_CLOCK_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HolidayTimeClockEvent entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // The five primitive fields are bound first, at indexes 1 to 5, matching ordinals 0 to 4.
        stmt.bindLong(1, entity.getSortOrder());

        stmt.bindLong(2, entity.getHours());

        stmt.bindLong(3, entity.getMinutes());

        stmt.bindLong(4, entity.getOffsetHours());

        stmt.bindLong(5, entity.getOffsetMinutes());

        DradalorConstant.VariableEvent variableEvent = entity.getVariableEvent();
        if (variableEvent != null) {
            // Stored as the converter's number; a null enum leaves slot 6 NULL, which
            // VARIABLE_EVENT allows.
            stmt.bindLong(6, variableEventConverter.convertToDatabaseValue(variableEvent));
        }

        DradalorConstant.OffsetType offsetType = entity.getOffsetType();
        if (offsetType != null) {
            stmt.bindLong(7, offsetTypeConverter.convertToDatabaseValue(offsetType));
        }

        String UUID = entity.getUUID();
        if (UUID != null) {
            // The UUID must be set before insert, because a null leaves the NOT NULL primary key
            // slot empty and SQLite rejects the row.
            stmt.bindString(8, UUID);
        }

        stmt.bindLong(9, entity.getEventNumber());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }

        String modeList = entity.getModeList();
        if (modeList != null) {
            stmt.bindString(11, modeList);
        }

        // A null list stores NULL and reads back as null; any non-null list, including an empty
        // one, goes through the converter in both directions.
        List<Date> dates = entity.getDates();
        if (dates != null) {
            stmt.bindString(12, datesConverter.convertToDatabaseValue(dates));
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(13, parentId);
        }
    }

    /**
     * Same slots as the DatabaseStatement overload but for the platform statement type; keep the
     * thirteen bindings of both in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HolidayTimeClockEvent entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSortOrder());

        stmt.bindLong(2, entity.getHours());

        stmt.bindLong(3, entity.getMinutes());

        stmt.bindLong(4, entity.getOffsetHours());

        stmt.bindLong(5, entity.getOffsetMinutes());

        DradalorConstant.VariableEvent variableEvent = entity.getVariableEvent();
        if (variableEvent != null) {
            stmt.bindLong(6, variableEventConverter.convertToDatabaseValue(variableEvent));
        }

        DradalorConstant.OffsetType offsetType = entity.getOffsetType();
        if (offsetType != null) {
            stmt.bindLong(7, offsetTypeConverter.convertToDatabaseValue(offsetType));
        }

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(8, UUID);
        }

        stmt.bindLong(9, entity.getEventNumber());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }

        String modeList = entity.getModeList();
        if (modeList != null) {
            stmt.bindString(11, modeList);
        }

        List<Date> dates = entity.getDates();
        if (dates != null) {
            stmt.bindString(12, datesConverter.convertToDatabaseValue(dates));
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(13, parentId);
        }
    }

    /**
     * After the base class registers the entity, the session is handed over so the entity can
     * reach other DAOs.
     */
    @Override
    protected final void attachEntity(HolidayTimeClockEvent entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 7 is the primary key.
        return cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    }

    @Override
    public HolidayTimeClockEvent readEntity(Cursor cursor, int offset) {
        // The argument order follows the column order; offset shifts every index when this
        // entity's columns do not start at cursor position 0.
        HolidayTimeClockEvent entity = new HolidayTimeClockEvent( //
                cursor.getInt(offset + 0), // sortOrder
                cursor.getInt(offset + 1), // hours
                cursor.getInt(offset + 2), // minutes
                cursor.getInt(offset + 3), // offsetHours
                cursor.getInt(offset + 4), // offsetMinutes
                cursor.isNull(offset + 5) ? null : variableEventConverter.convertToEntityProperty(cursor.getInt(offset + 5)), // variableEvent
                cursor.isNull(offset + 6) ? null : offsetTypeConverter.convertToEntityProperty(cursor.getInt(offset + 6)), // offsetType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // UUID
                cursor.getInt(offset + 8), // eventNumber
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // modeList
                cursor.isNull(offset + 11) ? null : datesConverter.convertToEntityProperty(cursor.getString(offset + 11)), // dates
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // parentId
        );
        return entity;
    }

    /**
     * Refills an existing instance field by field in the same order, for cases where the base
     * class reloads an entity already in memory.
     */
    @Override
    public void readEntity(Cursor cursor, HolidayTimeClockEvent entity, int offset) {
        entity.setSortOrder(cursor.getInt(offset + 0));
        entity.setHours(cursor.getInt(offset + 1));
        entity.setMinutes(cursor.getInt(offset + 2));
        entity.setOffsetHours(cursor.getInt(offset + 3));
        entity.setOffsetMinutes(cursor.getInt(offset + 4));
        entity.setVariableEvent(cursor.isNull(offset + 5) ? null : variableEventConverter.convertToEntityProperty(cursor.getInt(offset + 5)));
        entity.setOffsetType(cursor.isNull(offset + 6) ? null : offsetTypeConverter.convertToEntityProperty(cursor.getInt(offset + 6)));
        entity.setUUID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEventNumber(cursor.getInt(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setModeList(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDates(cursor.isNull(offset + 11) ? null : datesConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setParentId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /**
     * The rowId is ignored because the key is the UUID the entity already carries.
     */
    @Override
    protected final String updateKeyAfterInsert(HolidayTimeClockEvent entity, long rowId) {
        return entity.getUUID();
    }

    /**
     * Returns null both for a null entity and for an entity without a UUID.
     */
    @Override
    public String getKey(HolidayTimeClockEvent entity) {
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HolidayTimeClockEvent entity) {
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
