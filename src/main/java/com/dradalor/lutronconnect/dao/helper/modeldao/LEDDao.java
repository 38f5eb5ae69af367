/*
 * Maps LED entities to and from rows of the LED table through greenDAO's AbstractDao hooks.
 * createTable and dropTable manage the schema. The framework calls bindValues to fill insert and
 * update statements, readEntity and readKey to turn cursor rows back into objects, and
 * attachEntity to give each loaded or saved LED the session. All of these share one column order:
 * ordinal 0 is COMPONENT_ID, 1 is the UUID key and 2 is PARENT_ID, bound at positions one higher
 * and read at cursor offset plus the ordinal.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.LED;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LED": keypad LEDs, keyed by the LED UUID that BUTTON.LED_ID refers to;
 * PARENT_ID is the UUID of the button the LED belongs to.
 */
public class LEDDao extends AbstractDao<LED, String> {

    public static final String TABLENAME = "LED";

    /**
     * Properties of entity LED.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's ordinal. It must equal the column's position
         * in createTable, the bind index minus one, and the amount added to offset when reading
         * the cursor.
         */
        public final static Property ComponentID = new Property(0, int.class, "componentID", false, "COMPONENT_ID");
        public final static Property UUID = new Property(1, String.class, "UUID", true, "UUID");
        public final static Property ParentId = new Property(2, String.class, "parentId", false, "PARENT_ID");
    }

    /**
     * Null when the config-only constructor built this DAO, in which case attachEntity passes null
     * to the entity.
     */
    private DaoSession daoSession;

    public LEDDao(DaoConfig config) {
        super(config);
    }

    public LEDDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UUID is TEXT PRIMARY KEY, so two LED rows with the same UUID cannot coexist in the
        // table.
        db.execSQL("CREATE TABLE " + constraint + "\"LED\" (" + //
                "\"COMPONENT_ID\" INTEGER NOT NULL ," + // 0: componentID
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 1: UUID
                "\"PARENT_ID\" TEXT);"); // 2: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LED entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // componentID is a primitive int, so it is always bound. This matches the NOT NULL column,
        // and it is why readEntity reads it without a null check.
        stmt.bindLong(1, entity.getComponentID());

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LED entity) {
        // Same bindings as the DatabaseStatement overload above, but for the Android statement
        // type. The two overloads must be changed together or the two paths will write different
        // rows.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getComponentID());

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }
    }

    @Override
    protected final void attachEntity(LED entity) {
        // The session comes from this DAO's own field, not from the base class. The entity
        // therefore only receives a non-null session when the two-argument constructor built this
        // DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 1 is the primary key.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public LED readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row. With offset 0, a row (7,
        // "a", NULL) gives componentID 7, UUID "a" and parentId null.
        LED entity = new LED( //
                cursor.getInt(offset + 0), // componentID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // parentId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LED entity, int offset) {
        entity.setComponentID(cursor.getInt(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(LED entity, long rowId) {
        // The key is the UUID the entity already carries. The SQLite row id from the insert is
        // ignored and nothing on the entity changes.
        return entity.getUUID();
    }

    @Override
    public String getKey(LED entity) {
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LED entity) {
        // Unlike getKey, this calls a method on entity without a null check, so callers must pass
        // a non-null LED.
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, matching the setter-based readEntity overload, which overwrites an
        // existing LED's fields from a row.
        return true;
    }

}
