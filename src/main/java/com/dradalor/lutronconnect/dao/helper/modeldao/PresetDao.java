/*
 * Maps Preset entities to the PRESET table, whose key is an autoincrementing SQLite row id rather
 * than a UUID. Booleans are stored as 1 or 0 integers, and the parent type enum is stored as the
 * integer that parentTypeConverter produces. bindValues and both readEntity overloads must
 * therefore convert the same way. When a Preset without an id is inserted, its _id slot is left
 * unbound and SQLite assigns a value. updateKeyAfterInsert then writes that value back to the
 * entity, and attachEntity gives the entity the session.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.Preset;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PRESET", keyed by the SQLite row id that PRESET_ASSIGNMENT.PARENT_ID refers to.
 * PARENT_ID is the row id of the owning action, scene or green mode step, PARENT_TYPE its kind
 * (MigrateV3ToV4 rewrites PARENT_TYPE in place).
 */
public class PresetDao extends AbstractDao<Preset, Long> {

    public static final String TABLENAME = "PRESET";

    /**
     * Properties of entity Preset.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals fix positions everywhere else. For example, IsMultipleUsage at ordinal 0 is
         * bind index 1 and cursor offset plus 0. Adding a column means shifting every later index
         * in both bindValues overloads and both readEntity overloads.
         */
        public final static Property IsMultipleUsage = new Property(0, boolean.class, "isMultipleUsage", false, "IS_MULTIPLE_USAGE");
        public final static Property IsSharedScene = new Property(1, boolean.class, "isSharedScene", false, "IS_SHARED_SCENE");
        public final static Property SharedSceneNumber = new Property(2, int.class, "sharedSceneNumber", false, "SHARED_SCENE_NUMBER");
        public final static Property Id = new Property(3, Long.class, "id", true, "_id");
        public final static Property UUID = new Property(4, String.class, "UUID", false, "UUID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(6, long.class, "parentId", false, "PARENT_ID");
        public final static Property ParentType = new Property(7, Integer.class, "parentType", false, "PARENT_TYPE");
    }

    /**
     * One converter instance serves every read and write of PARENT_TYPE. It only ever receives
     * non-null values, because both directions check for null first.
     */
    private final Converter.DradalorObjectTypeConverter parentTypeConverter = new Converter.DradalorObjectTypeConverter();

    /**
     * Null when the config-only constructor built this DAO, in which case attachEntity passes null
     * to the entity.
     */
    private DaoSession daoSession;

    public PresetDao(DaoConfig config) {
        super(config);
    }

    public PresetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite picks the value when the statement
        // leaves it NULL and never reuses the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"PRESET\" (" + //
                "\"IS_MULTIPLE_USAGE\" INTEGER NOT NULL ," + // 0: isMultipleUsage
                "\"IS_SHARED_SCENE\" INTEGER NOT NULL ," + // 1: isSharedScene
                "\"SHARED_SCENE_NUMBER\" INTEGER NOT NULL ," + // 2: sharedSceneNumber
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 3: id
                "\"UUID\" TEXT ," + // 4: UUID
                "\"NAME\" TEXT ," + // 5: name
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 6: parentId
                "\"PARENT_TYPE\" INTEGER);"); // 7: parentType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRESET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Preset entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // Stored as 1 for true and 0 for false. readEntity turns any nonzero value back into true.
        stmt.bindLong(1, entity.getIsMultipleUsage() ? 1L : 0L);

        stmt.bindLong(2, entity.getIsSharedScene() ? 1L : 0L);

        stmt.bindLong(3, entity.getSharedSceneNumber());

        // A null id leaves position 4 unbound. The insert then writes NULL to _id and SQLite
        // supplies the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(5, UUID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        // parentId is a primitive long, so it is always bound, matching the NOT NULL PARENT_ID
        // column.
        stmt.bindLong(7, entity.getParentId());

        DradalorObjectType parentType = entity.getParentType();
        if (parentType != null) {
            // The enum is written as the integer the converter returns. A null parentType leaves
            // the column NULL.
            stmt.bindLong(8, parentTypeConverter.convertToDatabaseValue(parentType));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Preset entity) {
        // Same bindings as the DatabaseStatement overload above, for the Android statement type.
        // The two overloads must stay identical.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getIsMultipleUsage() ? 1L : 0L);

        stmt.bindLong(2, entity.getIsSharedScene() ? 1L : 0L);

        stmt.bindLong(3, entity.getSharedSceneNumber());

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(5, UUID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        stmt.bindLong(7, entity.getParentId());

        DradalorObjectType parentType = entity.getParentType();
        if (parentType != null) {
            stmt.bindLong(8, parentTypeConverter.convertToDatabaseValue(parentType));
        }
    }

    @Override
    protected final void attachEntity(Preset entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 3 is the primary key.
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }

    @Override
    public Preset readEntity(Cursor cursor, int offset) {
        // A row beginning 1, 0, 5, 42 reads as isMultipleUsage true, isSharedScene false,
        // sharedSceneNumber 5 and id 42. A NULL PARENT_TYPE gives a null parentType without
        // calling the converter.
        Preset entity = new Preset( //
                cursor.getShort(offset + 0) != 0, // isMultipleUsage
                cursor.getShort(offset + 1) != 0, // isSharedScene
                cursor.getInt(offset + 2), // sharedSceneNumber
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // UUID
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
                cursor.getLong(offset + 6), // parentId
                cursor.isNull(offset + 7) ? null : parentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 7)) // parentType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Preset entity, int offset) {
        // Overwrites every field of an existing Preset from the row, in the same order and with
        // the same null handling as the constructor-based overload.
        entity.setIsMultipleUsage(cursor.getShort(offset + 0) != 0);
        entity.setIsSharedScene(cursor.getShort(offset + 1) != 0);
        entity.setSharedSceneNumber(cursor.getInt(offset + 2));
        entity.setId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUUID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentId(cursor.getLong(offset + 6));
        entity.setParentType(cursor.isNull(offset + 7) ? null : parentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 7)));
    }

    @Override
    protected final Long updateKeyAfterInsert(Preset entity, long rowId) {
        // Copies the row id SQLite just assigned into the entity and returns it as the key. For
        // example, an insert that yields row 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Preset entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Preset entity) {
        // A Preset with no id yet counts as keyless, which is its state before its first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, matching the setter-based readEntity overload, which refreshes an existing
        // Preset in place.
        return true;
    }

}
