/*
 * Maps rows of the DEVICE_GROUP table to DeviceGroup objects for greenDAO. bindValues writes id,
 * name, sortOrder and parentId into slots 1 to 4, and readEntity reads them back from columns
 * offset+0 to offset+3. Unlike the UUID-keyed tables, the key here is the SQLite row id, which
 * updateKeyAfterInsert copies into the entity after an insert. Groups of one area are listed
 * through a shared query on the text PARENT_ID, while DeviceDao's group query takes these rows'
 * numeric ids as its parent value.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.DeviceGroup;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DEVICE_GROUP", keyed by the SQLite row id. PARENT_ID is the UUID of the owning
 * area.
 */
public class DeviceGroupDao extends AbstractDao<DeviceGroup, Long> {

    public static final String TABLENAME = "DEVICE_GROUP";

    /**
     * Properties of entity DeviceGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column name _id and the Long type make this the row id; readKey and the bind order
         * both rely on it sitting at ordinal 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(2, int.class, "sortOrder", false, "SORT_ORDER");
        /**
         * Text, matching the key type passed to _queryArea_DeviceGroups, unlike the Long PARENT_ID
         * in DEVICE.
         */
        public final static Property ParentId = new Property(3, String.class, "parentId", false, "PARENT_ID");
    }

    private DaoSession daoSession;

    /**
     * Built once on first use of _queryArea_DeviceGroups, under the lock on this DAO.
     */
    private Query<DeviceGroup> area_DeviceGroupsQuery;

    public DeviceGroupDao(DaoConfig config) {
        super(config);
    }

    public DeviceGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite issue ids that are never reused, even after the highest row
        // is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 2: sortOrder
                "\"PARENT_ID\" TEXT);"); // 3: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceGroup entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // A new group with a null id leaves slot 1 NULL, so SQLite assigns the next row id; a set
        // id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        stmt.bindLong(3, entity.getSortOrder());

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceGroup entity) {
        // greenDAO uses this overload for Android SQLiteStatement objects, so it must bind the
        // same four slots as the overload above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        stmt.bindLong(3, entity.getSortOrder());

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
    }

    @Override
    protected final void attachEntity(DeviceGroup entity) {
        super.attachEntity(entity);
        // The entity receives this DAO's session, which is null when the one-argument constructor
        // was used.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the primary key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceGroup readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinal order; NULL columns are checked first because
        // getLong and getString cannot signal NULL as a value.
        DeviceGroup entity = new DeviceGroup( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.getInt(offset + 2), // sortOrder
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // parentId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceGroup entity, int offset) {
        // Same column mapping as the constructor path, applied to an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortOrder(cursor.getInt(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceGroup entity, long rowId) {
        // Example: inserting a group with a null id that lands at row id 12 sets the entity's id
        // to 12 and returns 12 as its key, so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceGroup entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceGroup entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "deviceGroups" to-many relationship of Area. */
    public List<DeviceGroup> _queryArea_DeviceGroups(String parentId) {
        // Only the first build is synchronized; later calls reuse the cached query.
        synchronized (this) {
            if (area_DeviceGroupsQuery == null) {
                QueryBuilder<DeviceGroup> queryBuilder = queryBuilder();
                // null is only a placeholder for parameter 0, replaced by setParameter on every
                // call.
                queryBuilder.where(Properties.ParentId.eq(null));
                area_DeviceGroupsQuery = queryBuilder.build();
            }
        }
        // The thread-bound copy keeps parallel callers from overwriting each other's parameter.
        Query<DeviceGroup> query = area_DeviceGroupsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

}
