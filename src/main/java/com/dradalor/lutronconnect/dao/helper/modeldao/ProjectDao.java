/*
 * Maps Project entities to the PROJECT table, keyed by a UUID string that the caller supplies.
 * Most columns are nullable text copied through as-is. SORT_ORDER and HAS_KETRA_PROJECT are
 * primitives written on every bind, the latter as 1 or 0. bindValues fills insert and update
 * statements, the two readEntity overloads rebuild or overwrite a Project from a cursor row, and
 * attachEntity gives each managed Project the session. All of them depend on one column order,
 * with the UUID key at ordinal 5.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.Project;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PROJECT": the one project row of a home database, keyed by its UUID.
 * DEALER_INFO_ID is the row id in DEALER_INFO; HAS_KETRA_PROJECT came with MigrateV5ToV6.
 */
public class ProjectDao extends AbstractDao<Project, String> {

    public static final String TABLENAME = "PROJECT";

    /**
     * Properties of entity Project.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match createTable order, bind positions minus one and cursor offsets. For
         * example, SortOrder at ordinal 4 is bound at position 5 and read from offset plus 4.
         */
        public final static Property ExportDate = new Property(0, String.class, "exportDate", false, "EXPORT_DATE");
        public final static Property ExportTime = new Property(1, String.class, "exportTime", false, "EXPORT_TIME");
        public final static Property AppVersion = new Property(2, String.class, "appVersion", false, "APP_VERSION");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(4, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property UUID = new Property(5, String.class, "UUID", true, "UUID");
        public final static Property DealerInfoId = new Property(6, Long.class, "dealerInfoId", false, "DEALER_INFO_ID");
        public final static Property HasKetraProject = new Property(7, boolean.class, "hasKetraProject", false, "HAS_KETRA_PROJECT");
    }

    /**
     * Null when the config-only constructor built this DAO, in which case attachEntity passes null
     * to the entity.
     */
    private DaoSession daoSession;

    public ProjectDao(DaoConfig config) {
        super(config);
    }

    public ProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only SORT_ORDER, UUID and HAS_KETRA_PROJECT are NOT NULL. A Project whose UUID is null
        // leaves that column unbound, so the NOT NULL constraint rejects the insert.
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT\" (" + //
                "\"EXPORT_DATE\" TEXT ," + // 0: exportDate
                "\"EXPORT_TIME\" TEXT ," + // 1: exportTime
                "\"APP_VERSION\" TEXT ," + // 2: appVersion
                "\"NAME\" TEXT ," + // 3: name
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 4: sortOrder
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 5: UUID
                "\"DEALER_INFO_ID\" INTEGER ," + // 6: dealerInfoId
                "\"HAS_KETRA_PROJECT\" INTEGER NOT NULL);"); // 7: hasKetraProject
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Project entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // Each nullable string is bound only when present. Because the bindings were cleared
        // above, an absent field is stored as NULL.
        String exportDate = entity.getExportDate();
        if (exportDate != null) {
            stmt.bindString(1, exportDate);
        }

        String exportTime = entity.getExportTime();
        if (exportTime != null) {
            stmt.bindString(2, exportTime);
        }

        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(3, appVersion);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        // sortOrder is a primitive int, so it is always written, as the NOT NULL column requires.
        stmt.bindLong(5, entity.getSortOrder());

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(6, UUID);
        }

        // dealerInfoId is a boxed Long, so a Project without dealer info keeps DEALER_INFO_ID NULL
        // rather than 0. readEntity keeps that distinction with an isNull check.
        Long dealerInfoId = entity.getDealerInfoId();
        if (dealerInfoId != null) {
            stmt.bindLong(7, dealerInfoId);
        }

        // true is stored as 1 and false as 0. readEntity treats any nonzero value as true.
        stmt.bindLong(8, entity.getHasKetraProject() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Project entity) {
        // Same bindings as the DatabaseStatement overload above, for the Android statement type.
        // Change both overloads together.
        stmt.clearBindings();

        String exportDate = entity.getExportDate();
        if (exportDate != null) {
            stmt.bindString(1, exportDate);
        }

        String exportTime = entity.getExportTime();
        if (exportTime != null) {
            stmt.bindString(2, exportTime);
        }

        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(3, appVersion);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        stmt.bindLong(5, entity.getSortOrder());

        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(6, UUID);
        }

        Long dealerInfoId = entity.getDealerInfoId();
        if (dealerInfoId != null) {
            stmt.bindLong(7, dealerInfoId);
        }

        stmt.bindLong(8, entity.getHasKetraProject() ? 1L : 0L);
    }

    @Override
    protected final void attachEntity(Project entity) {
        // The entity receives this DAO's session, which is null if the config-only constructor was
        // used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 5 is the primary key.
        return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }

    @Override
    public Project readEntity(Cursor cursor, int offset) {
        // offset is where PROJECT's columns begin in the row. With offset 3, the UUID is read from
        // cursor column 8 and hasKetraProject from column 10.
        Project entity = new Project( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // exportDate
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // exportTime
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appVersion
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.getInt(offset + 4), // sortOrder
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // UUID
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // dealerInfoId
                cursor.getShort(offset + 7) != 0 // hasKetraProject
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Project entity, int offset) {
        // Overwrites each field of an existing Project in the same order and with the same null
        // handling as the constructor-based overload.
        entity.setExportDate(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setExportTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortOrder(cursor.getInt(offset + 4));
        entity.setUUID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDealerInfoId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setHasKetraProject(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(Project entity, long rowId) {
        // The UUID is the key, so the SQLite row id is ignored and the entity is left unchanged.
        return entity.getUUID();
    }

    @Override
    public String getKey(Project entity) {
        if (entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Project entity) {
        // Checks only that a UUID is set, not that a row with that UUID exists. Like the other
        // hasKey methods, it needs a non-null entity.
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
