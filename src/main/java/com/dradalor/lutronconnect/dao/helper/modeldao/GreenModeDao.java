/*
 * Maps GreenMode entities to the GREEN_MODE table through greenDAO's AbstractDao, with a
 * SQLite-assigned Long row id as primary key. On insert a null id is left unbound so SQLite picks
 * one, and updateKeyAfterInsert then copies it into the entity. attachEntity hands each entity the
 * DaoSession so it can load related data later. _queryProject_GreenModeList serves the Project
 * side of a to-many link: it builds one parameterized query lazily and reuses it with a new
 * PARENT_ID value on each call.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.GreenMode;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "GREEN_MODE", keyed by the SQLite row id that GREEN_MODE_STEP.ParentID refers
 * to. PARENT_ID is the project UUID.
 */
public class GreenModeDao extends AbstractDao<GreenMode, Long> {

    public static final String TABLENAME = "GREEN_MODE";

    /**
     * Properties of entity GreenMode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id maps to the "_id" column; ordinal 0 makes it bind index 1 and cursor offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IntegrationId = new Property(1, Integer.class, "integrationId", false, "INTEGRATION_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(3, String.class, "parentId", false, "PARENT_ID");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null to entities.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryProject_GreenModeList and shared by all threads after that.
     */
    private Query<GreenMode> project_GreenModeListQuery;

    public GreenModeDao(DaoConfig config) {
        super(config);
    }

    public GreenModeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite assign increasing ids that are not reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"GREEN_MODE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INTEGRATION_ID\" INTEGER ," + // 1: integrationId
                "\"NAME\" TEXT ," + // 2: name
                "\"PARENT_ID\" TEXT);"); // 3: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREEN_MODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreenMode entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // A new entity has a null id, so slot 1 stays NULL and SQLite assigns the row id; a
        // non-null id, such as 7, is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(2, integrationId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreenMode entity) {
        // Mirrors the DatabaseStatement overload slot for slot; both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(2, integrationId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
    }

    /**
     * Runs for entities the base class loads or inserts; after the base step the session is set so
     * the entity can reach other DAOs.
     */
    @Override
    protected final void attachEntity(GreenMode entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the primary key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GreenMode readEntity(Cursor cursor, int offset) {
        // integrationId is read as a nullable Integer because its column has no NOT NULL
        // constraint.
        GreenMode entity = new GreenMode( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // integrationId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // parentId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GreenMode entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIntegrationId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * rowId is the value SQLite assigned to _id; if it returns 12, the entity's id becomes 12 and
     * 12 is returned as the key, so later updates and deletes find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(GreenMode entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GreenMode entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreenMode entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "greenModeList" to-many relationship of Project. */
    public List<GreenMode> _queryProject_GreenModeList(String parentId) {
        // The lock covers only building the shared query, so two first callers cannot both build
        // it.
        synchronized (this) {
            if (project_GreenModeListQuery == null) {
                QueryBuilder<GreenMode> queryBuilder = queryBuilder();
                // eq(null) sets up parameter 0 as a placeholder; setParameter supplies the real
                // value on each call.
                queryBuilder.where(Properties.ParentId.eq(null));
                project_GreenModeListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to this thread, so setting its parameter does not
        // disturb callers on other threads.
        Query<GreenMode> query = project_GreenModeListQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // A null parentId compares as "= NULL" in SQL, which matches no rows, so the returned list
        // is empty.
        return query.list();
    }

}
