/*
 * Stores DeviceStatusAlert objects in the DEVICE_STATUS_ALERT table for greenDAO's generic DAO
 * paths. bindValues writes seven fields to slots 1 to 7, converting the status enum to an integer
 * and the reported DateTime to text. readEntity reverses both conversions while reading columns
 * offset+0 to offset+6. The device id string is the key, so a plain insert of a second alert for
 * the same id fails on the primary key. No relation query is defined here.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlert;
import org.joda.time.DateTime;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICE_STATUS_ALERT": one battery or device-status alert per device, keyed by
 * the device's unique id.
 */
public class DeviceStatusAlertDao extends AbstractDao<DeviceStatusAlert, String> {

    public static final String TABLENAME = "DEVICE_STATUS_ALERT";

    /**
     * Properties of entity DeviceStatusAlert.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag; readKey, getKey, hasKey and updateKeyAfterInsert
         * all use this field.
         */
        public final static Property UniqueDeviceId = new Property(0, String.class, "uniqueDeviceId", true, "UNIQUE_DEVICE_ID");
        /**
         * Integer because the column holds the converter's output, not the DeviceStatus enum the
         * entity holds.
         */
        public final static Property DeviceStatus = new Property(1, Integer.class, "deviceStatus", false, "DEVICE_STATUS");
        public final static Property DeviceParentArea = new Property(2, String.class, "deviceParentArea", false, "DEVICE_PARENT_AREA");
        public final static Property DeviceName = new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property CategoryType = new Property(4, String.class, "categoryType", false, "CATEGORY_TYPE");
        /**
         * Typed String although the entity holds a DateTime, because the Property type follows the
         * stored text; QueryBuilder conditions on it therefore take text values.
         */
        public final static Property ReportedTime = new Property(5, String.class, "reportedTime", false, "REPORTED_TIME");
        /**
         * A primitive boolean, so IS_NEW is NOT NULL and is always bound.
         */
        public final static Property IsNew = new Property(6, boolean.class, "isNew", false, "IS_NEW");
    }

    /**
     * Maps the status enum to the integer bound to slot 2, and maps it back when reading.
     */
    private final Converter.DeviceStatusConverter deviceStatusConverter = new Converter.DeviceStatusConverter();
    /**
     * Produces the text stored in REPORTED_TIME and parses it back; the two directions must agree
     * for a time to survive a save and a load.
     */
    private final Converter.DateTimeConverter reportedTimeConverter = new Converter.DateTimeConverter();

    /**
     * Stays null with the one-argument constructor and is passed to each entity as is.
     */
    private DaoSession daoSession;

    public DeviceStatusAlertDao(DaoConfig config) {
        super(config);
    }

    public DeviceStatusAlertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Apart from the key, only IS_NEW is NOT NULL; every other field may be absent and is then
        // stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_STATUS_ALERT\" (" + //
                "\"UNIQUE_DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uniqueDeviceId
                "\"DEVICE_STATUS\" INTEGER ," + // 1: deviceStatus
                "\"DEVICE_PARENT_AREA\" TEXT ," + // 2: deviceParentArea
                "\"DEVICE_NAME\" TEXT ," + // 3: deviceName
                "\"CATEGORY_TYPE\" TEXT ," + // 4: categoryType
                "\"REPORTED_TIME\" TEXT ," + // 5: reportedTime
                "\"IS_NEW\" INTEGER NOT NULL);"); // 6: isNew
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_STATUS_ALERT\"";
        db.execSQL(sql);
    }

    /**
     * Slot numbers are the Property ordinals plus one; for example, the reported time at ordinal 5
     * goes to slot 6.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceStatusAlert entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, and the NOT NULL primary key then makes SQLite reject the
        // row.
        String uniqueDeviceId = entity.getUniqueDeviceId();
        if (uniqueDeviceId != null) {
            stmt.bindString(1, uniqueDeviceId);
        }

        DeviceStatusCommandConstants.DeviceStatus deviceStatus = entity.getDeviceStatus();
        if (deviceStatus != null) {
            stmt.bindLong(2, deviceStatusConverter.convertToDatabaseValue(deviceStatus));
        }

        String deviceParentArea = entity.getDeviceParentArea();
        if (deviceParentArea != null) {
            stmt.bindString(3, deviceParentArea);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }

        String categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.bindString(5, categoryType);
        }

        // A null time leaves REPORTED_TIME NULL, which readEntity turns back into a null DateTime
        // without calling the converter.
        DateTime reportedTime = entity.getReportedTime();
        if (reportedTime != null) {
            stmt.bindString(6, reportedTimeConverter.convertToDatabaseValue(reportedTime));
        }

        // Stored as 1 or 0; reading treats any non-zero value as true.
        stmt.bindLong(7, entity.getIsNew() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceStatusAlert entity) {
        // greenDAO uses this overload for Android SQLiteStatement objects, so it must bind the
        // same seven slots as the overload above.
        stmt.clearBindings();

        String uniqueDeviceId = entity.getUniqueDeviceId();
        if (uniqueDeviceId != null) {
            stmt.bindString(1, uniqueDeviceId);
        }

        DeviceStatusCommandConstants.DeviceStatus deviceStatus = entity.getDeviceStatus();
        if (deviceStatus != null) {
            stmt.bindLong(2, deviceStatusConverter.convertToDatabaseValue(deviceStatus));
        }

        String deviceParentArea = entity.getDeviceParentArea();
        if (deviceParentArea != null) {
            stmt.bindString(3, deviceParentArea);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(4, deviceName);
        }

        String categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.bindString(5, categoryType);
        }

        DateTime reportedTime = entity.getReportedTime();
        if (reportedTime != null) {
            stmt.bindString(6, reportedTimeConverter.convertToDatabaseValue(reportedTime));
        }

        stmt.bindLong(7, entity.getIsNew() ? 1L : 0L);
    }

    @Override
    protected final void attachEntity(DeviceStatusAlert entity) {
        super.attachEntity(entity);
        // The base class attaches first, then the entity receives the session.
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is where this table's columns begin in the cursor row.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 0 is the primary key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceStatusAlert readEntity(Cursor cursor, int offset) {
        // The entity has no all-columns constructor, so it is built empty and filled column by
        // column.
        DeviceStatusAlert entity = new DeviceStatusAlert();
        // Delegating to the refill overload keeps a single column mapping for both read paths.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceStatusAlert entity, int offset) {
        // Each nullable column is checked with isNull before reading, so a NULL comes back as null
        // rather than as a default value.
        entity.setUniqueDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceStatus(cursor.isNull(offset + 1) ? null : deviceStatusConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setDeviceParentArea(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategoryType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The converter is only called for non-null text.
        entity.setReportedTime(cursor.isNull(offset + 5) ? null : reportedTimeConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setIsNew(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(DeviceStatusAlert entity, long rowId) {
        // The key is the entity's own device id; the SQLite row id is not used.
        return entity.getUniqueDeviceId();
    }

    @Override
    public String getKey(DeviceStatusAlert entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getUniqueDeviceId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceStatusAlert entity) {
        return entity.getUniqueDeviceId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refill existing instances, which works because this
        // entity is filled through setters on every read.
        return true;
    }

}
