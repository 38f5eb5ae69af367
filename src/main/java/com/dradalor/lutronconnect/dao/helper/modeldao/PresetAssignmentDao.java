/*
 * Maps PresetAssignment objects to rows of the PRESET_ASSIGNMENT SQLite table through greenDAO,
 * keyed by an autoincrement Long id stored in the _id column. createTable sets the column order,
 * and the Properties ordinals, the bind indexes in both bindValues overloads and the cursor
 * offsets in readEntity all follow it, which puts the id in the middle at ordinal 7. On insert,
 * updateKeyAfterInsert writes the id that the database assigned back into the entity. The
 * assignment type enum is stored as an integer through one converter, and
 * _queryPreset_PresetAssignments loads the assignments of one Preset by its parent id.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.PresetAssignment;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PRESET_ASSIGNMENT".
*/
public class PresetAssignmentDao extends AbstractDao<PresetAssignment, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "PRESET_ASSIGNMENT";

    public PresetAssignmentDao(DaoConfig config) {
        super(config);
    }
    
    public PresetAssignmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Properties of entity PresetAssignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow createTable's column order and are the cursor offsets, and bind indexes
         * are ordinal plus one, so level at ordinal 3 binds at index 4 and is read at offset + 3.
         */
        public final static Property Tilt = new Property(0, Integer.class, "tilt", false, "TILT");
        /**
         * delay and fade are held as text, not numbers, in both the entity and the table.
         */
        public final static Property Delay = new Property(1, String.class, "delay", false, "DELAY");
        public final static Property Fade = new Property(2, String.class, "fade", false, "FADE");
        public final static Property Level = new Property(3, Integer.class, "level", false, "LEVEL");
        public final static Property TargetIntegrationId = new Property(4, Integer.class, "targetIntegrationId", false, "TARGET_INTEGRATION_ID");
        public final static Property Number = new Property(5, Integer.class, "number", false, "NUMBER");
        public final static Property AssignmentType = new Property(6, Integer.class, "assignmentType", false, "ASSIGNMENT_TYPE");
        /**
         * Id is the only primary-key property; its column is named _id while the Java field is id.
         */
        public final static Property Id = new Property(7, Long.class, "id", true, "_id");
        /**
         * UUID here is a plain nullable TEXT column with no uniqueness constraint, unlike in
         * MOTOR_ZONE.
         */
        public final static Property UUID = new Property(8, String.class, "UUID", false, "UUID");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        /**
         * parentId is a Long, and _queryPreset_PresetAssignments filters on it.
         */
        public final static Property ParentId = new Property(10, Long.class, "parentId", false, "PARENT_ID");
    }

    /**
     * Shared by both bindValues overloads and both readEntity methods, so the integer stored for
     * an assignment type is the one turned back into it on read.
     */
    private final Converter.AssignmentTypesConverter assignmentTypesConverter = new Converter.AssignmentTypesConverter();

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the row with
        // the highest id is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"PRESET_ASSIGNMENT\" (" +
                "\"TILT\" INTEGER," + // 0: tilt
                "\"DELAY\" TEXT," + // 1: delay
                "\"FADE\" TEXT," + // 2: fade
                "\"LEVEL\" INTEGER," + // 3: level
                "\"TARGET_INTEGRATION_ID\" INTEGER," + // 4: targetIntegrationId
                "\"NUMBER\" INTEGER," + // 5: number
                "\"ASSIGNMENT_TYPE\" INTEGER," + // 6: assignmentType
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 7: id
                "\"UUID\" TEXT," + // 8: UUID
                "\"NAME\" TEXT," + // 9: name
                "\"PARENT_ID\" INTEGER);"); // 10: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRESET_ASSIGNMENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PresetAssignment entity) {
        // Clearing first makes every parameter NULL, so each field skipped below because it is
        // null, including id, is written as SQL NULL rather than a value left over from an earlier
        // use of the statement.
        stmt.clearBindings();
 
        Integer tilt = entity.getTilt();
        if (tilt != null) {
            stmt.bindLong(1, tilt);
        }
 
        String delay = entity.getDelay();
        if (delay != null) {
            stmt.bindString(2, delay);
        }
 
        String fade = entity.getFade();
        if (fade != null) {
            stmt.bindString(3, fade);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(4, level);
        }
 
        Integer targetIntegrationId = entity.getTargetIntegrationId();
        if (targetIntegrationId != null) {
            stmt.bindLong(5, targetIntegrationId);
        }
 
        Integer number = entity.getNumber();
        if (number != null) {
            stmt.bindLong(6, number);
        }
 
        DradalorConstant.AssignmentTypes assignmentType = entity.getAssignmentType();
        if (assignmentType != null) {
            // The enum is stored as the integer the converter returns; a null assignment type
            // leaves the column NULL.
            stmt.bindLong(7, assignmentTypesConverter.convertToDatabaseValue(assignmentType));
        }
 
        Long id = entity.getId();
        if (id != null) {
            // The id binds at index 8; when it is null the parameter stays NULL and SQLite assigns
            // the next rowid, and when it is set that exact id is written.
            stmt.bindLong(8, id);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(9, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(11, parentId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PresetAssignment entity) {
        // Mirror of the DatabaseStatement overload for the Android statement type; indexes and
        // null rules must stay identical.
        stmt.clearBindings();
 
        Integer tilt = entity.getTilt();
        if (tilt != null) {
            stmt.bindLong(1, tilt);
        }
 
        String delay = entity.getDelay();
        if (delay != null) {
            stmt.bindString(2, delay);
        }
 
        String fade = entity.getFade();
        if (fade != null) {
            stmt.bindString(3, fade);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(4, level);
        }
 
        Integer targetIntegrationId = entity.getTargetIntegrationId();
        if (targetIntegrationId != null) {
            stmt.bindLong(5, targetIntegrationId);
        }
 
        Integer number = entity.getNumber();
        if (number != null) {
            stmt.bindLong(6, number);
        }
 
        DradalorConstant.AssignmentTypes assignmentType = entity.getAssignmentType();
        if (assignmentType != null) {
            stmt.bindLong(7, assignmentTypesConverter.convertToDatabaseValue(assignmentType));
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(8, id);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(9, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(11, parentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from the _id column at offset + 7; offset is where this table's columns
        // start in the cursor row.
        return cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7);
    }    

    /** @inheritdoc */
    @Override
    public PresetAssignment readEntity(Cursor cursor, int offset) {
        // The argument order of the all-columns constructor must match the column order; NULL
        // columns become null, so the converter only receives non-null integers.
        PresetAssignment entity = new PresetAssignment(
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // tilt
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // delay
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fade
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // level
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // targetIntegrationId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // number
            cursor.isNull(offset + 6) ? null : assignmentTypesConverter.convertToEntityProperty(cursor.getInt(offset + 6)), // assignmentType
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // UUID
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // parentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PresetAssignment entity, int offset) {
        // Overwrites every field of an existing instance, using the same offsets and null handling
        // as the constructor-based readEntity.
        entity.setTilt(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setDelay(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFade(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLevel(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTargetIntegrationId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setNumber(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAssignmentType(cursor.isNull(offset + 6) ? null : assignmentTypesConverter.convertToEntityProperty(cursor.getInt(offset + 6)));
        entity.setId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUUID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setParentId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PresetAssignment entity, long rowId) {
        // Writes the database-assigned row id into the entity: if a row inserted with a null id is
        // numbered 12 by SQLite, entity.getId() then returns 12, and 12 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PresetAssignment entity) {
        // Returns null for a null entity, unlike hasKey, which calls getId on the entity directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PresetAssignment entity) {
        // False until an id is set, either by the caller or by updateKeyAfterInsert after an
        // insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports entity objects as writable after creation, which updateKeyAfterInsert and the
        // setter-based readEntity rely on by changing them in place.
        return true;
    }
    
    /** Internal query to resolve the "preset_PresetAssignments" to-many relationship of Preset. */
    public List<PresetAssignment> _queryPreset_PresetAssignments(Long parentId) {
        // The query is built once under this DAO's lock and cached in
        // preset_PresetAssignmentsQuery, so later calls skip the build.
        synchronized (this) {
            if (preset_PresetAssignmentsQuery == null) {
                QueryBuilder<PresetAssignment> queryBuilder = queryBuilder();
                // eq(null) only creates parameter slot 0 for PARENT_ID; the actual Preset id is
                // set on each call below.
                queryBuilder.where(Properties.ParentId.eq(null));
                preset_PresetAssignmentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own instance, so setting parameter 0 does
        // not affect the query on other threads.
        Query<PresetAssignment> query = preset_PresetAssignmentsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // Returns every assignment whose PARENT_ID equals parentId, or an empty list when none
        // match; a null parentId compares as SQL NULL and matches no row.
        return query.list();
    }

    /**
     * Cached query for _queryPreset_PresetAssignments, null until its first call.
     */
    private Query<PresetAssignment> preset_PresetAssignmentsQuery;

}
