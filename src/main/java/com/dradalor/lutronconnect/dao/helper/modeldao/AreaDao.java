/*
 * Maps Area entities to AREA rows for greenDAO and lists the child areas of an area or of a
 * project. The key is the area UUID string, which the entity must already hold before insert; the
 * SQLite row id plays no part in it. Property ordinals give the column order in CREATE TABLE, the
 * cursor positions in readEntity, and the bind indexes minus one in bindValues. LEAF_AREA and
 * SORT_ORDER are NOT NULL primitives that are always bound and read without a null check, while
 * the other columns may be NULL and map to null fields.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.DradalorObjectType;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "AREA", keyed by the area UUID. PARENT_ID is the UUID of the parent area, or of
 * the project for the root area; PARENT_TYPE says which.
 */
public class AreaDao extends AbstractDao<Area, String> {

    /**
     * Table name, the same one used by the create and drop statements.
     */
    public static final String TABLENAME = "AREA";

    /**
     * Properties of entity Area.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Stored as INTEGER 0 or 1, since SQLite has no boolean type.
         */
        public final static Property LeafArea = new Property(0, boolean.class, "leafArea", false, "LEAF_AREA");
        public final static Property IntegrationId = new Property(1, Integer.class, "integrationId", false, "INTEGRATION_ID");
        /**
         * The one primary-key property, which is why the DAO's key type is String.
         */
        public final static Property UUID = new Property(2, String.class, "UUID", true, "UUID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(4, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property ParentID = new Property(5, String.class, "parentID", false, "PARENT_ID");
        public final static Property ParentType = new Property(6, Integer.class, "parentType", false, "PARENT_TYPE");
        public final static Property Href = new Property(7, String.class, "href", false, "HREF");
    }

    /**
     * Converts PARENT_TYPE between the enum and its stored int, on both write and read.
     */
    private final Converter.DradalorObjectTypeConverter parentTypeConverter = new Converter.DradalorObjectTypeConverter();

    /**
     * Stays null when the config-only constructor is used, and attachEntity then passes null on to
     * entities.
     */
    private DaoSession daoSession;

    /**
     * Child-area queries, one per kind of parent, built lazily and each taking the parent UUID as
     * its one parameter.
     */
    private Query<Area> area_AreasQuery;
    private Query<Area> project_AreasQuery;

    public AreaDao(DaoConfig config) {
        super(config);
    }

    public AreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UUID is TEXT PRIMARY KEY NOT NULL, so an insert without a UUID fails and a second row
        // with the same UUID conflicts with the first. There is no AUTOINCREMENT column, since the
        // key comes from the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"AREA\" (" + //
                "\"LEAF_AREA\" INTEGER NOT NULL ," + // 0: leafArea
                "\"INTEGRATION_ID\" INTEGER ," + // 1: integrationId
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 2: UUID
                "\"NAME\" TEXT ," + // 3: name
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 4: sortOrder
                "\"PARENT_ID\" TEXT ," + // 5: parentID
                "\"PARENT_TYPE\" INTEGER ," + // 6: parentType
                "\"HREF\" TEXT);"); // 7: href
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an error from SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Area entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // Bound with no null check, because the getter returns a primitive; true becomes 1 and
        // false becomes 0.
        stmt.bindLong(1, entity.getLeafArea() ? 1L : 0L);

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(2, integrationId);
        }

        // A null UUID leaves slot 3 NULL, which the NOT NULL key column rejects on insert.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(3, UUID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        // Always bound, because sortOrder is a primitive int and its column is NOT NULL.
        stmt.bindLong(5, entity.getSortOrder());

        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(6, parentID);
        }

        // A null parent type leaves slot 7 NULL, which readEntity reads back as null.
        DradalorObjectType parentType = entity.getParentType();
        if (parentType != null) {
            stmt.bindLong(7, parentTypeConverter.convertToDatabaseValue(parentType));
        }

        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(8, href);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Area entity) {
        // Same bindings as the DatabaseStatement overload, for the platform statement type; the
        // two must be kept in step.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getLeafArea() ? 1L : 0L);

        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(2, integrationId);
        }

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(3, UUID);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        stmt.bindLong(5, entity.getSortOrder());

        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(6, parentID);
        }

        DradalorObjectType parentType = entity.getParentType();
        if (parentType != null) {
            stmt.bindLong(7, parentTypeConverter.convertToDatabaseValue(parentType));
        }

        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(8, href);
        }
    }

    @Override
    protected final void attachEntity(Area entity) {
        super.attachEntity(entity);
        // Gives the entity the session it was loaded or saved through.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 2 is the primary key.
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    public Area readEntity(Cursor cursor, int offset) {
        // Builds a new Area with column n read at offset + n; LEAF_AREA is read as a short and any
        // nonzero value is true, so a stored 1 reads back true, and the NOT NULL columns skip the
        // isNull check.
        Area entity = new Area( //
                cursor.getShort(offset + 0) != 0, // leafArea
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // integrationId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // UUID
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.getInt(offset + 4), // sortOrder
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // parentID
                cursor.isNull(offset + 6) ? null : parentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 6)), // parentType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // href
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Area entity, int offset) {
        // Refills an existing entity in place, with the same mapping as the other readEntity.
        entity.setLeafArea(cursor.getShort(offset + 0) != 0);
        entity.setIntegrationId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUUID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortOrder(cursor.getInt(offset + 4));
        entity.setParentID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentType(cursor.isNull(offset + 6) ? null : parentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 6)));
        entity.setHref(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(Area entity, long rowId) {
        // The key is the UUID the entity already holds, so rowId is ignored; an area inserted with
        // UUID "a1" stays keyed by "a1" whatever its row id.
        return entity.getUUID();
    }

    @Override
    public String getKey(Area entity) {
        // A null entity gives a null key instead of failing.
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Area entity) {
        // Reads from the entity, so the entity must not be null; an area without a UUID reports
        // false.
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh entities from them.
        return true;
    }

    /** Internal query to resolve the "areas" to-many relationship of Area. */
    public List<Area> _queryArea_Areas(String parentID) {
        // The DAO is locked only while the cached query is built; it is run outside the lock.
        synchronized (this) {
            if (area_AreasQuery == null) {
                QueryBuilder<Area> queryBuilder = queryBuilder();
                // eq(null) sets up parameter 0 as a placeholder; the parent UUID is filled in on
                // each call below.
                queryBuilder.where(Properties.ParentID.eq(null));
                area_AreasQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so the parameter set here does not
        // reach a query that another thread is running.
        Query<Area> query = area_AreasQuery.forCurrentThread();
        query.setParameter(0, parentID);
        return query.list();
    }

    /** Internal query to resolve the "areas" to-many relationship of Project. */
    public List<Area> _queryProject_Areas(String parentID) {
        // Same pattern as the area query, with its own cached instance for a project parent.
        synchronized (this) {
            if (project_AreasQuery == null) {
                QueryBuilder<Area> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentID.eq(null));
                project_AreasQuery = queryBuilder.build();
            }
        }
        Query<Area> query = project_AreasQuery.forCurrentThread();
        query.setParameter(0, parentID);
        return query.list();
    }

}
