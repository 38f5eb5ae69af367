/*
 * Maps DealerInfo entities, each a name, web site, e-mail and two phone numbers, to rows of the
 * DEALER_INFO table for greenDAO. The key is the SQLite row id in column 0, which
 * updateKeyAfterInsert copies into the entity after an insert. Every column but the key is
 * nullable TEXT, so each field is bound only when it is non-null and is read back as null when its
 * column is NULL. The DAO keeps no reference to the session and declares no relation queries.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.model.DealerInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEALER_INFO": the dealer contact of a project, keyed by the SQLite row id that
 * PROJECT.DEALER_INFO_ID refers to.
 */
public class DealerInfoDao extends AbstractDao<DealerInfo, Long> {

    /**
     * Table name, the same one used by the create and drop statements.
     */
    public static final String TABLENAME = "DEALER_INFO";

    /**
     * Properties of entity DealerInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key sits at ordinal 0: cursor column offset + 0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DealerName = new Property(1, String.class, "dealerName", false, "DEALER_NAME");
        public final static Property WebSite = new Property(2, String.class, "webSite", false, "WEB_SITE");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property CellNumber = new Property(4, String.class, "cellNumber", false, "CELL_NUMBER");
        public final static Property PhoneNumber = new Property(5, String.class, "phoneNumber", false, "PHONE_NUMBER");
    }

    public DealerInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this DAO keeps no field for it.
     */
    public DealerInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps row ids of deleted rows from being handed out again, so an id held
        // by a project does not later point to a different dealer.
        db.execSQL("CREATE TABLE " + constraint + "\"DEALER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEALER_NAME\" TEXT ," + // 1: dealerName
                "\"WEB_SITE\" TEXT ," + // 2: webSite
                "\"EMAIL\" TEXT ," + // 3: email
                "\"CELL_NUMBER\" TEXT ," + // 4: cellNumber
                "\"PHONE_NUMBER\" TEXT);"); // 5: phoneNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an error from SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEALER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DealerInfo entity) {
        // Cleared first: null fields are skipped rather than bound, so a reused statement
        // would otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        // A new entity has a null id, so slot 1 stays NULL and SQLite assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Each text field left unbound when null is stored as NULL, and readEntity turns it back
        // into null.
        String dealerName = entity.getDealerName();
        if (dealerName != null) {
            stmt.bindString(2, dealerName);
        }

        String webSite = entity.getWebSite();
        if (webSite != null) {
            stmt.bindString(3, webSite);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String cellNumber = entity.getCellNumber();
        if (cellNumber != null) {
            stmt.bindString(5, cellNumber);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(6, phoneNumber);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DealerInfo entity) {
        // Same bindings as the DatabaseStatement overload, for the platform statement type; the
        // two must be kept in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String dealerName = entity.getDealerName();
        if (dealerName != null) {
            stmt.bindString(2, dealerName);
        }

        String webSite = entity.getWebSite();
        if (webSite != null) {
            stmt.bindString(3, webSite);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String cellNumber = entity.getCellNumber();
        if (cellNumber != null) {
            stmt.bindString(5, cellNumber);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(6, phoneNumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the primary key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DealerInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity with column n read at offset + n, checking isNull first so that NULL
        // stays null.
        DealerInfo entity = new DealerInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dealerName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // webSite
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // email
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cellNumber
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // phoneNumber
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DealerInfo entity, int offset) {
        // Refills an existing entity in place, with the same mapping as the other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDealerName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWebSite(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCellNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhoneNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(DealerInfo entity, long rowId) {
        // Copies the row id SQLite gave the new row into the entity (rowId 7 sets id 7) and
        // returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DealerInfo entity) {
        // A null entity gives a null key instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DealerInfo entity) {
        // Reads from the entity, so the entity must not be null; a dealer not yet inserted reports
        // false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh entities from them.
        return true;
    }

}
