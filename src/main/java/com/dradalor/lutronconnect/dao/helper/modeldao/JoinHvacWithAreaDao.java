/*
 * Maps JoinHvacWithArea link rows to the JOIN_HVAC_WITH_AREA table through greenDAO's AbstractDao;
 * each row pairs one area id string with one HVAC id string. Rows are keyed by a SQLite-assigned
 * Long: a new entity with a null id leaves that slot unbound, and updateKeyAfterInsert writes the
 * assigned id back. The table has no uniqueness constraint on the pair, so the same area and HVAC
 * can be linked by more than one row.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.dao.dataobject.JoinHvacWithArea;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "JOIN_HVAC_WITH_AREA": the many-to-many link between HVAC (UUID) and AREA (UUID)
 * rows that HVACDao._queryArea_Hvacs joins through.
 */
public class JoinHvacWithAreaDao extends AbstractDao<JoinHvacWithArea, Long> {

    public static final String TABLENAME = "JOIN_HVAC_WITH_AREA";

    /**
     * Properties of entity JoinHvacWithArea.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id maps to "_id" with ordinal 0, so it is bound at index 1 and read at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Both ids are nullable text, and this table does not check them against any other table.
         */
        public final static Property AreaId = new Property(1, String.class, "areaId", false, "AREA_ID");
        public final static Property HvacId = new Property(2, String.class, "hvacId", false, "HVAC_ID");
    }

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes null to
     * entities.
     */
    private DaoSession daoSession;

    public JoinHvacWithAreaDao(DaoConfig config) {
        super(config);
    }

    public JoinHvacWithAreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_HVAC_WITH_AREA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AREA_ID\" TEXT ," + // 1: areaId
                "\"HVAC_ID\" TEXT);"); // 2: hvacId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_HVAC_WITH_AREA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinHvacWithArea entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // A null id is left unbound so SQLite chooses one; an id that is already set is written as
        // given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindString(2, areaId);
        }

        String hvacId = entity.getHvacId();
        if (hvacId != null) {
            stmt.bindString(3, hvacId);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload slot for slot; both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinHvacWithArea entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindString(2, areaId);
        }

        String hvacId = entity.getHvacId();
        if (hvacId != null) {
            stmt.bindString(3, hvacId);
        }
    }

    /**
     * After the base class registers the entity, the session is handed over so the entity can
     * reach other DAOs.
     */
    @Override
    protected final void attachEntity(JoinHvacWithArea entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the primary key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * The argument order follows the column order, shifted by offset when this entity's columns do
     * not start at cursor position 0.
     */
    @Override
    public JoinHvacWithArea readEntity(Cursor cursor, int offset) {
        JoinHvacWithArea entity = new JoinHvacWithArea( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // areaId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // hvacId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JoinHvacWithArea entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAreaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHvacId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * If SQLite returns 5, the entity's id is set to 5 and 5 is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(JoinHvacWithArea entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JoinHvacWithArea entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinHvacWithArea entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
