/*
 * Maps Action entities to and from rows of the ACTION table for greenDAO, and lists the actions
 * that belong to a button or a timeclock event. Each field has a Property whose ordinal gives its
 * column position in CREATE TABLE, its slot in the cursor row read by readEntity and, plus one,
 * its bind index in bindValues, so these three must change together. The action type and parent
 * type enums pass through converters to INTEGER columns and back. The key is the SQLite row id,
 * which updateKeyAfterInsert copies into the entity after an insert.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.Action;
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
 * DAO for table "ACTION": button and timeclock-event actions, keyed by the SQLite row id.
 * PARENT_ID holds the owning button or event UUID and PARENT_TYPE says which table that is.
 */
public class ActionDao extends AbstractDao<Action, Long> {

    /**
     * Table name, the same one written into the create and drop statements below.
     */
    public static final String TABLENAME = "ACTION";

    /**
     * Properties of entity Action.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n means cursor column offset + n and bind index n + 1; for example, the id at
         * ordinal 4 is bound at 5 and read at offset + 4.
         */
        public final static Property ActionType = new Property(0, Integer.class, "actionType", false, "ACTION_TYPE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(2, String.class, "parentId", false, "PARENT_ID");
        public final static Property ParentType = new Property(3, Integer.class, "parentType", false, "PARENT_TYPE");
        public final static Property Id = new Property(4, Long.class, "id", true, "_id");
    }

    /**
     * Used on both the write and the read path of ACTION_TYPE, so one mapping between the enum and
     * its stored int serves both.
     */
    private final Converter.ActionTypeConverter actionTypeConverter = new Converter.ActionTypeConverter();
    /**
     * Converts PARENT_TYPE between the enum and its stored int, on both write and read.
     */
    private final Converter.DradalorObjectTypeConverter parentTypeConverter = new Converter.DradalorObjectTypeConverter();

    /**
     * Stays null when the config-only constructor is used, and attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;

    /**
     * Cached queries, built on first use and then reused, each taking the parent UUID as its one
     * parameter.
     */
    private Query<Action> button_ActionsQuery;
    private Query<Action> weeklyTimeClockEvent_ActionsQuery;
    private Query<Action> holidayTimeClockEvent_ActionsQuery;

    public ActionDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used when the DAO belongs to a session; the session is kept so that attachEntity can give it
     * to each entity.
     */
    public ActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement reads CREATE TABLE IF NOT EXISTS "ACTION" and does
        // nothing on an existing table; without it SQLite raises an error if the table is already
        // there. AUTOINCREMENT keeps row ids of deleted rows from being handed out again.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACTION\" (" + //
                "\"ACTION_TYPE\" INTEGER ," + // 0: actionType
                "\"NAME\" TEXT ," + // 1: name
                "\"PARENT_ID\" TEXT ," + // 2: parentId
                "\"PARENT_TYPE\" INTEGER ," + // 3: parentType
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT);"); // 4: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an error from SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Action entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // A null action type leaves slot 1 unbound, SQLite stores NULL, and readEntity turns that
        // back into null.
        ActionType actionType = entity.getActionType();
        if (actionType != null) {
            stmt.bindLong(1, actionTypeConverter.convertToDatabaseValue(actionType));
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }

        DradalorObjectType parentType = entity.getParentType();
        if (parentType != null) {
            stmt.bindLong(4, parentTypeConverter.convertToDatabaseValue(parentType));
        }

        // A new entity has a null id, so slot 5 stays NULL and SQLite assigns the next row id,
        // which updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the platform statement type; a column
     * change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Action entity) {
        stmt.clearBindings();

        ActionType actionType = entity.getActionType();
        if (actionType != null) {
            stmt.bindLong(1, actionTypeConverter.convertToDatabaseValue(actionType));
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }

        DradalorObjectType parentType = entity.getParentType();
        if (parentType != null) {
            stmt.bindLong(4, parentTypeConverter.convertToDatabaseValue(parentType));
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
    }

    @Override
    protected final void attachEntity(Action entity) {
        super.attachEntity(entity);
        // Gives the entity the session it was loaded or saved through.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 4 is the primary key.
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    @Override
    public Action readEntity(Cursor cursor, int offset) {
        // Builds a new entity with column n read at offset + n; each column is checked with isNull
        // first so that NULL stays null instead of turning into a default number or the enum for
        // that number.
        Action entity = new Action( //
                cursor.isNull(offset + 0) ? null : actionTypeConverter.convertToEntityProperty(cursor.getInt(offset + 0)), // actionType
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parentId
                cursor.isNull(offset + 3) ? null : parentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 3)), // parentType
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Action entity, int offset) {
        // Refills an entity already handed out, with the same column mapping as the other
        // readEntity.
        entity.setActionType(cursor.isNull(offset + 0) ? null : actionTypeConverter.convertToEntityProperty(cursor.getInt(offset + 0)));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentType(cursor.isNull(offset + 3) ? null : parentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 3)));
        entity.setId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Action entity, long rowId) {
        // Copies the row id SQLite gave the new row into the entity (rowId 42 sets id 42) and
        // returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Action entity) {
        // A null entity gives a null key instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Action entity) {
        // Unlike getKey, this reads from the entity, so it must not be null; an action not yet
        // inserted reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh entities from them.
        return true;
    }

    /** Internal query to resolve the "actions" to-many relationship of Button. */
    public List<Action> _queryButton_Actions(String parentId) {
        // The DAO is locked only while the shared query is built, so two threads cannot both build
        // it; running the query happens outside the lock.
        synchronized (this) {
            if (button_ActionsQuery == null) {
                QueryBuilder<Action> queryBuilder = queryBuilder();
                // eq(null) sets up parameter 0 as a placeholder; the real parent UUID is filled in
                // on each call below.
                queryBuilder.where(Properties.ParentId.eq(null));
                button_ActionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here does not
        // change a query that another thread is running.
        Query<Action> query = button_ActionsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

    /** Internal query to resolve the "actions" to-many relationship of WeeklyTimeClockEvent. */
    public List<Action> _queryWeeklyTimeClockEvent_Actions(String parentId) {
        // Same pattern as the button query, with its own cached instance.
        synchronized (this) {
            if (weeklyTimeClockEvent_ActionsQuery == null) {
                QueryBuilder<Action> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentId.eq(null));
                weeklyTimeClockEvent_ActionsQuery = queryBuilder.build();
            }
        }
        Query<Action> query = weeklyTimeClockEvent_ActionsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

    /** Internal query to resolve the "actions" to-many relationship of HolidayTimeClockEvent. */
    public List<Action> _queryHolidayTimeClockEvent_Actions(String parentId) {
        // Same pattern again, cached separately for holiday events.
        synchronized (this) {
            if (holidayTimeClockEvent_ActionsQuery == null) {
                QueryBuilder<Action> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentId.eq(null));
                holidayTimeClockEvent_ActionsQuery = queryBuilder.build();
            }
        }
        Query<Action> query = holidayTimeClockEvent_ActionsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

}
