/*
 * Maps rows of the DEVICE table to and from Device objects for greenDAO, which calls these hooks
 * from its generic insert, update, load and delete paths. Writing goes through the two bindValues
 * overloads, which fill statement slots 1 to 8. Reading goes through readKey and the two
 * readEntity methods, which take columns offset+0 to offset+7 in the same order. The UUID string
 * is the key, so an insert keeps the caller's key rather than adopting the row id. Devices of one
 * group are listed by a lazily built, shared query that matches PARENT_ID.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.Device;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DEVICE", keyed by the device UUID. PARENT_ID is the row id of the owning
 * DeviceGroup.
 */
public class DeviceDao extends AbstractDao<Device, String> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal. The ordinal is the cursor column read at
         * offset plus ordinal in readEntity, and ordinal plus one is the statement slot in
         * bindValues. For example, UUID has ordinal 5, so it is read at offset+5 and bound to slot
         * 6. Ordinals, createTable's column order and both mappings must stay in step.
         */
        public final static Property IntegrationId = new Property(0, Integer.class, "integrationId", false, "INTEGRATION_ID");
        /**
         * Declared Integer because the column holds the converter's integer, not the DeviceTypes
         * enum the entity holds.
         */
        public final static Property DeviceType = new Property(1, Integer.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property GangPosition = new Property(2, int.class, "gangPosition", false, "GANG_POSITION");
        public final static Property ParentId = new Property(3, Long.class, "parentId", false, "PARENT_ID");
        public final static Property IsDeviceTweakable = new Property(4, boolean.class, "isDeviceTweakable", false, "IS_DEVICE_TWEAKABLE");
        /**
         * The only Property with the primary-key flag set, so getKey, readKey and
         * updateKeyAfterInsert all revolve around UUID.
         */
        public final static Property UUID = new Property(5, String.class, "UUID", true, "UUID");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(7, int.class, "sortOrder", false, "SORT_ORDER");
    }

    /**
     * Turns the entity's DeviceTypes into the integer bound to slot 2, and turns the stored
     * integer back when reading.
     */
    private final Converter.DeviceTypeConverter deviceTypeConverter = new Converter.DeviceTypeConverter();

    /**
     * Stays null when the one-argument constructor is used; attachEntity then hands null to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryDeviceGroup_Devices and reused afterwards, guarded by the
     * lock on this DAO.
     */
    private Query<Device> deviceGroup_DevicesQuery;

    public DeviceDao(DaoConfig config) {
        super(config);
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // GANG_POSITION, IS_DEVICE_TWEAKABLE and SORT_ORDER are NOT NULL because the entity holds
        // them as primitives, which bindValues always binds and readEntity reads without a null
        // check.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" + //
                "\"INTEGRATION_ID\" INTEGER ," + // 0: integrationId
                "\"DEVICE_TYPE\" INTEGER ," + // 1: deviceType
                "\"GANG_POSITION\" INTEGER NOT NULL ," + // 2: gangPosition
                "\"PARENT_ID\" INTEGER ," + // 3: parentId
                "\"IS_DEVICE_TWEAKABLE\" INTEGER NOT NULL ," + // 4: isDeviceTweakable
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 5: UUID
                "\"NAME\" TEXT ," + // 6: name
                "\"SORT_ORDER\" INTEGER NOT NULL);"); // 7: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }

        DradalorConstant.DeviceTypes deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(2, deviceTypeConverter.convertToDatabaseValue(deviceType));
        }

        stmt.bindLong(3, entity.getGangPosition());

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(4, parentId);
        }

        // Booleans are stored as 1 or 0; readEntity reverses this with getShort != 0, so any
        // non-zero value reads back as true.
        stmt.bindLong(5, entity.getIsDeviceTweakable() ? 1L : 0L);

        // A null UUID leaves slot 6 NULL, and the NOT NULL primary key then makes SQLite reject
        // the row.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(6, UUID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        stmt.bindLong(8, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        // greenDAO uses this overload when the underlying statement is an Android SQLiteStatement,
        // so it must bind exactly the same slots as the overload above; a column added to one
        // belongs in both.
        stmt.clearBindings();

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }

        DradalorConstant.DeviceTypes deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(2, deviceTypeConverter.convertToDatabaseValue(deviceType));
        }

        stmt.bindLong(3, entity.getGangPosition());

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(4, parentId);
        }

        stmt.bindLong(5, entity.getIsDeviceTweakable() ? 1L : 0L);

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(6, UUID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        stmt.bindLong(8, entity.getSortOrder());
    }

    @Override
    protected final void attachEntity(Device entity) {
        // The base class attaches first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is where this entity's columns start in the cursor row; it is non-zero when other
     * tables' columns come first.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 5 is the primary key.
        return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Builds through the all-fields constructor in ordinal order; nullable columns are checked
        // with isNull first because getInt cannot report NULL.
        Device entity = new Device( //
                cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // integrationId
                cursor.isNull(offset + 1) ? null : deviceTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // deviceType
                cursor.getInt(offset + 2), // gangPosition
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // parentId
                cursor.getShort(offset + 4) != 0, // isDeviceTweakable
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // UUID
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
                cursor.getInt(offset + 7) // sortOrder
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Refills an existing instance with the same column mapping as the constructor path above;
        // the two must stay identical.
        entity.setIntegrationId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setDeviceType(cursor.isNull(offset + 1) ? null : deviceTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setGangPosition(cursor.getInt(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsDeviceTweakable(cursor.getShort(offset + 4) != 0);
        entity.setUUID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSortOrder(cursor.getInt(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(Device entity, long rowId) {
        // The key is the caller-set UUID, so the SQLite row id is ignored and the entity is left
        // unchanged.
        return entity.getUUID();
    }

    @Override
    public String getKey(Device entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Device entity) {
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refill an existing Device through the three-argument
        // readEntity.
        return true;
    }

    /** Internal query to resolve the "devices" to-many relationship of DeviceGroup. */
    public List<Device> _queryDeviceGroup_Devices(Long parentId) {
        // Only the one-time build is synchronized; later calls find the cached query and go
        // straight on.
        synchronized (this) {
            if (deviceGroup_DevicesQuery == null) {
                QueryBuilder<Device> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0; each call replaces it through
                // setParameter before listing.
                queryBuilder.where(Properties.ParentId.eq(null));
                deviceGroup_DevicesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy of the query bound to the calling thread, so setting the
        // parameter here cannot disturb the same query running on another thread.
        Query<Device> query = deviceGroup_DevicesQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // Example: parentId 7 returns every Device whose PARENT_ID is 7, which is the devices of
        // DeviceGroup row 7.
        return query.list();
    }

}
