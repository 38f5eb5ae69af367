/*
 * Maps GreenModeStep objects to rows of the GREEN_MODE_STEP SQLite table for greenDAO, keyed by an
 * auto-incremented Long in the "_id" column. The Properties ordinals, the createTable column
 * order, the 1-based bind positions in bindValues and the cursor offsets in readKey and readEntity
 * all describe the same six-column layout, so a column change must touch all of them together.
 * Inserted rows get their generated id written back through updateKeyAfterInsert. Steps belonging
 * to one parent are fetched by a cached query that filters on ParentID.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.GreenModeStep;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "GREEN_MODE_STEP".
*/
public class GreenModeStepDao extends AbstractDao<GreenModeStep, Long> {

    public static final String TABLENAME = "GREEN_MODE_STEP";

    /**
     * Properties of entity GreenModeStep.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: it equals the bind index minus
         * one and the cursor offset used when reading, e.g. SortOrder at 4 is bound at 5 and read
         * at offset + 4.
         */
        public final static Property StepNumber = new Property(0, String.class, "stepNumber", false, "StepNumber");
        public final static Property UUID = new Property(1, String.class, "UUID", false, "UUID");
        /**
         * The only property flagged as primary key; its Java name differs from the "_id" column
         * name, so raw SQL must use "_id".
         */
        public final static Property GreenModeStepId = new Property(2, Long.class, "greenModeStepId", true, "_id");
        public final static Property Name = new Property(3, String.class, "name", false, "Name");
        public final static Property SortOrder = new Property(4, int.class, "sortOrder", false, "SortOrder");
        public final static Property ParentId = new Property(5, Long.class, "parentId", false, "ParentID");
    }

    /**
     * Stays null when the one-argument constructor is used, in which case attachEntity hands
     * entities a null session.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first relationship lookup and then reused for every parent id.
     */
    private Query<GreenModeStep> greenMode_GreenModeStepListQuery;

    public GreenModeStepDao(DaoConfig config) {
        super(config);
    }
    
    public GreenModeStepDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists lets callers run table creation on a database that may already hold the
        // table without an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_MODE_STEP\" (" + //
                "\"StepNumber\" TEXT," + // 0: stepNumber
                "\"UUID\" TEXT," + // 1: UUID
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 2: greenModeStepId
                "\"Name\" TEXT," + // 3: name
                "\"SortOrder\" INTEGER NOT NULL ," + // 4: sortOrder
                "\"ParentID\" INTEGER);"); // 5: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_MODE_STEP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenModeStep entity) {
        // Statements are reused between entities, so old bindings are cleared first; any null
        // field below is then left unbound and stored as SQL NULL instead of the previous entity's
        // value.
        stmt.clearBindings();
 
        String stepNumber = entity.getStepNumber();
        if (stepNumber != null) {
            stmt.bindString(1, stepNumber);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        Long greenModeStepId = entity.getGreenModeStepId();
        if (greenModeStepId != null) {
            stmt.bindLong(3, greenModeStepId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // sortOrder is a primitive int matching the NOT NULL column, so it is bound
        // unconditionally.
        stmt.bindLong(5, entity.getSortOrder());
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(6, parentId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the Android SQLiteStatement path; edits
     * to one must be mirrored in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenModeStep entity) {
        stmt.clearBindings();
 
        String stepNumber = entity.getStepNumber();
        if (stepNumber != null) {
            stmt.bindString(1, stepNumber);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        Long greenModeStepId = entity.getGreenModeStepId();
        if (greenModeStepId != null) {
            stmt.bindLong(3, greenModeStepId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getSortOrder());
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(6, parentId);
        }
    }

    @Override
    protected final void attachEntity(GreenModeStep entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the third column, so for offset 0 it is read at index 2, and for a row
        // whose columns start at offset 6 it is read at index 8.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public GreenModeStep readEntity(Cursor cursor, int offset) {
        // Builds a new entity from six consecutive columns starting at offset; nullable columns
        // map to null, while sortOrder is read directly as an int.
        GreenModeStep entity = new GreenModeStep( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // stepNumber
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // greenModeStepId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // sortOrder
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // parentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GreenModeStep entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor-based
        // overload.
        entity.setStepNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGreenModeStepId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortOrder(cursor.getInt(offset + 4));
        entity.setParentId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GreenModeStep entity, long rowId) {
        // "_id" is declared INTEGER PRIMARY KEY, so the SQLite rowid returned by the insert is the
        // key itself and is copied onto the entity.
        entity.setGreenModeStepId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GreenModeStep entity) {
        if(entity != null) {
            return entity.getGreenModeStepId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(GreenModeStep entity) {
        return entity.getGreenModeStepId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "greenMode_GreenModeStepList" to-many relationship of GreenMode. */
    public List<GreenModeStep> _queryGreenMode_GreenModeStepList(Long parentId) {
        // Synchronizing only around the lazy build keeps two threads from creating the cached
        // query at the same time; the list call itself runs outside the lock.
        synchronized (this) {
            if (greenMode_GreenModeStepListQuery == null) {
                QueryBuilder<GreenModeStep> queryBuilder = queryBuilder();
                // The null passed here only creates the placeholder for parameter 0; each call
                // replaces it with the real parentId before running.
                queryBuilder.where(Properties.ParentId.eq(null));
                greenMode_GreenModeStepListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting its parameter does
        // not disturb concurrent callers.
        Query<GreenModeStep> query = greenMode_GreenModeStepListQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

}
