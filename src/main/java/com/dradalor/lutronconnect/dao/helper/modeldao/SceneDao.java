/*
 * Maps Scene objects to and from rows of the SCENE table for greenDAO's AbstractDao, which calls
 * the overrides here when it writes, reads and caches entities. The Properties ordinals fix the
 * column order that createTable declares, that bindValues binds (ordinal plus one) and that
 * readEntity reads (offset plus ordinal), so all three must change together. The parent type
 * passes through one converter instance in both directions. The two _query methods each build a
 * ContainerID lookup once, cache it, and run a per-thread copy with the caller's id.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.Scene;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SCENE".
*/
public class SceneDao extends AbstractDao<Scene, Long> {

    public static final String TABLENAME = "SCENE";

    /**
     * Properties of entity Scene.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key; it maps to "_id", declared INTEGER
         * PRIMARY KEY AUTOINCREMENT, so a null id lets SQLite assign one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SceneNumber = new Property(1, int.class, "sceneNumber", false, "SCENE_NUMBER");
        public final static Property MultipleUsage = new Property(2, boolean.class, "multipleUsage", false, "MULTIPLE_USAGE");
        /**
         * Column names mix styles ("Name", "ContainerID", "ParentType" beside upper-case names),
         * so SQL written against this table must use the exact names stored in each Property.
         */
        public final static Property Name = new Property(3, String.class, "name", false, "Name");
        public final static Property ContainerId = new Property(4, String.class, "containerId", false, "ContainerID");

        /**
         * Boxed Integer, unlike the int columns, so the column may hold NULL, which readEntity
         * turns into a null parent type.
         */
        public final static Property ParentType = new Property(5, Integer.class, "parentType", false, "ParentType");
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "SORT_ORDER");
    }

    private DaoSession daoSession;
    /**
     * Shared by both bindValues overloads and both readEntity overloads, so the number stored for
     * a type and the type read back go through the same mapping.
     */
    private final Converter.DradalorObjectTypeConverter parentTypeConverter = new Converter.DradalorObjectTypeConverter();
    /**
     * Built lazily under the DAO lock on first use and then reused; null until then.
     */
    private Query<Scene> area_ScenesQuery;
    private Query<Scene> shadeGroup_ScenesQuery;

    public SceneDao(DaoConfig config) {
        super(config);
    }

    /**
     * Only this constructor keeps the session; with the one-argument constructor daoSession stays
     * null and attachEntity passes null to each entity.
     */
    public SceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, since binding and reading are
        // positional.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SCENE_NUMBER\" INTEGER NOT NULL ," + // 1: sceneNumber
                "\"MULTIPLE_USAGE\" INTEGER NOT NULL ," + // 2: multipleUsage
                "\"Name\" TEXT," + // 3: name
                "\"ContainerID\" TEXT," + // 4: containerId
                "\"ParentType\" INTEGER," + // 5: parentType
                "\"SORT_ORDER\" INTEGER NOT NULL );"); // 6: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Scene entity) {
        // Clearing first matters because the statement is reused: a column skipped below for a
        // null value would otherwise keep the previous entity's value instead of being bound as
        // NULL.
        stmt.clearBindings();
 
        // Leaving parameter 1 unbound when id is null inserts NULL into the AUTOINCREMENT key, so
        // SQLite picks a new row id, which updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSceneNumber());
        // Booleans are stored as 1 or 0 in an INTEGER column; readEntity treats any non-zero value
        // as true.
        stmt.bindLong(3, entity.getMultipleUsage() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String containerId = entity.getContainerId();
        if (containerId != null) {
            stmt.bindString(5, containerId);
        }
 
        DradalorObjectType parentType = entity.getParentType();
        if (parentType != null) {
            stmt.bindLong(6, parentTypeConverter.convertToDatabaseValue(parentType));
        }
        // Bind index is ordinal plus one, e.g. SortOrder with ordinal 6 binds to parameter 7.
        stmt.bindLong(7, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Scene entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; the
        // two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSceneNumber());
        stmt.bindLong(3, entity.getMultipleUsage() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String containerId = entity.getContainerId();
        if (containerId != null) {
            stmt.bindString(5, containerId);
        }
 
        DradalorObjectType parentType = entity.getParentType();
        if (parentType != null) {
            stmt.bindLong(6, parentTypeConverter.convertToDatabaseValue(parentType));
        }
        stmt.bindLong(7, entity.getSortOrder());
    }

    @Override
    protected final void attachEntity(Scene entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session after the base class has registered it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; the offset lets the base class read a Scene from
        // a wider joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Scene readEntity(Cursor cursor, int offset) {
        // Builds a new Scene from columns offset to offset+6; NULL in a nullable column becomes
        // null, while the NOT NULL int columns are read directly.
        Scene entity = new Scene( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // sceneNumber
            cursor.getShort(offset + 2) != 0, // multipleUsage
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // containerId
            cursor.isNull(offset + 5) ? null : parentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)), // parentType
            cursor.getInt(offset + 6) // sortOrder
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Scene entity, int offset) {
        // Same column mapping as the constructor-based readEntity, but overwrites the fields of an
        // existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSceneNumber(cursor.getInt(offset + 1));
        entity.setMultipleUsage(cursor.getShort(offset + 2) != 0);
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContainerId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParentType(cursor.isNull(offset + 5) ? null : parentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)));
        entity.setSortOrder(cursor.getInt(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(Scene entity, long rowId) {
        // Stores the generated row id in the entity and returns it as the cache key; e.g. an
        // insert that gets row 42 leaves getId() at 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Scene entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Scene entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "scenes" to-many relationship of Area. */
    public List<Scene> _queryArea_Scenes(String containerId) {
        // Locking on the DAO ensures the query is built at most once even when threads race on
        // first use.
        synchronized (this) {
            if (area_ScenesQuery == null) {
                QueryBuilder<Scene> queryBuilder = queryBuilder();
                // eq(null) puts a parameter placeholder in the WHERE clause; it is filled on each
                // call with setParameter(0, ...).
                queryBuilder.where(Properties.ContainerId.eq(null));
                area_ScenesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting the parameter here does not
        // change the query another thread is running.
        Query<Scene> query = area_ScenesQuery.forCurrentThread();
        query.setParameter(0, containerId);
        // Returns an empty list when nothing matches; a null containerId binds NULL, which SQL "="
        // never matches.
        return query.list();
    }

    /** Internal query to resolve the "scenes" to-many relationship of ShadeGroup. */
    public List<Scene> _queryShadeGroup_Scenes(String containerId) {
        // Same lazy build and per-thread use as _queryArea_Scenes, and likewise filters on the
        // ContainerID column.
        synchronized (this) {
            if (shadeGroup_ScenesQuery == null) {
                QueryBuilder<Scene> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ContainerId.eq(null));
                shadeGroup_ScenesQuery = queryBuilder.build();
            }
        }
        Query<Scene> query = shadeGroup_ScenesQuery.forCurrentThread();
        query.setParameter(0, containerId);
        return query.list();
    }

}
