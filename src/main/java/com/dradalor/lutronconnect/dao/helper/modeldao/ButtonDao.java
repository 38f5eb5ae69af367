/*
 * Maps Button objects to rows of the BUTTON table and back for greenDAO, using the UUID text
 * column as the key. Writes go through bindValues, which fills 1-based statement slots. Reads go
 * through readKey and readEntity, which take 0-based cursor columns shifted by an offset. Column
 * positions in both directions follow the ordinals in Properties. Booleans are stored as 0/1
 * integers, and raiseLowerType passes through a converter in both directions. The deep-load
 * methods join the LED table and fill each button's LED through the LED DAO taken from daoSession,
 * so they need a DAO built with a session.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.RaiseLowerTypeEnum;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.Button;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "BUTTON".
*/
public class ButtonDao extends AbstractDao<Button, String> {

    public static final String TABLENAME = "BUTTON";

    /**
     * Properties of entity Button.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal: readEntity reads it at offset +
         * ordinal, and bindValues binds it at ordinal + 1.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(1, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property ParentId = new Property(2, String.class, "parentId", false, "PARENT_ID");
        public final static Property ComponentID = new Property(3, int.class, "componentID", false, "COMPONENT_ID");
        public final static Property PrimaryActionType = new Property(4, int.class, "primaryActionType", false, "PRIMARY_ACTION_TYPE");
        public final static Property ButtonType = new Property(5, String.class, "buttonType", false, "BUTTON_TYPE");
        public final static Property Engraving = new Property(6, String.class, "engraving", false, "ENGRAVING");
        public final static Property HasDoubleTapAction = new Property(7, boolean.class, "hasDoubleTapAction", false, "HAS_DOUBLE_TAP_ACTION");
        public final static Property CycleDimSupported = new Property(8, boolean.class, "cycleDimSupported", false, "CYCLE_DIM_SUPPORTED");
        public final static Property LedId = new Property(9, String.class, "ledId", false, "LED_ID");
        /**
         * The only property flagged as primary key (true); it is a caller-supplied string, not a
         * SQLite row id.
         */
        public final static Property UUID = new Property(10, String.class, "UUID", true, "UUID");
        /**
         * Declared as Integer rather than int, so it is nullable, matching the RAISE_LOWER_TYPE
         * column that has no NOT NULL.
         */
        public final static Property RaiseLowerType = new Property(11, Integer.class, "raiseLowerType", false, "RAISE_LOWER_TYPE");
        public final static Property HasPressAction = new Property(12, boolean.class, "hasPressAction", false, "HAS_PRESS_ACTION");
        public final static Property HasReleaseAction = new Property(13, boolean.class, "hasReleaseAction", false, "HAS_RELEASE_ACTION");
        public final static Property HasHoldAction = new Property(14, boolean.class, "hasHoldAction", false, "HAS_HOLD_ACTION");
        public final static Property HasHoldReleaseAction = new Property(15, boolean.class, "hasHoldReleaseAction", false, "HAS_HOLD_RELEASE_ACTION");
        public final static Property HasDoubleTapReleaseAction = new Property(16, boolean.class, "hasDoubleTapReleaseAction", false, "HAS_DOUBLE_TAP_RELEASE_ACTION");
        public final static Property IsButtonTweakable = new Property(17, boolean.class, "isButtonTweakable", false, "IS_BUTTON_TWEAKABLE");
    }

    /**
     * One converter instance shared by both bindValues overloads and both readEntity overloads,
     * turning RaiseLowerTypeEnum into an integer for storage and back when read.
     */
    private final Converter.RaiseLowerTypeConverter raiseLowerTypeConverter = new Converter.RaiseLowerTypeConverter();

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * all use it.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use by _queryDevice_Buttons, then reused for every later call.
     */
    private Query<Button> device_ButtonsQuery;

    public ButtonDao(DaoConfig config) {
        super(config);
    }
    
    public ButtonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "BUTTON" (...),
        // so it is harmless when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in the same order as the Properties ordinals; primitive fields get
        // NOT NULL, while String and Integer fields allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BUTTON\" (" + //
                "\"NAME\" TEXT," + // 0: name
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 1: sortOrder
                "\"PARENT_ID\" TEXT," + // 2: parentId
                "\"COMPONENT_ID\" INTEGER NOT NULL ," + // 3: componentID
                "\"PRIMARY_ACTION_TYPE\" INTEGER NOT NULL ," + // 4: primaryActionType
                "\"BUTTON_TYPE\" TEXT," + // 5: buttonType
                "\"ENGRAVING\" TEXT," + // 6: engraving
                "\"HAS_DOUBLE_TAP_ACTION\" INTEGER NOT NULL ," + // 7: hasDoubleTapAction
                "\"CYCLE_DIM_SUPPORTED\" INTEGER NOT NULL ," + // 8: cycleDimSupported
                "\"LED_ID\" TEXT," + // 9: ledId
                "\"UUID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 10: UUID
                "\"RAISE_LOWER_TYPE\" INTEGER," + // 11: raiseLowerType
                "\"HAS_PRESS_ACTION\" INTEGER NOT NULL ," + // 12: hasPressAction
                "\"HAS_RELEASE_ACTION\" INTEGER NOT NULL ," + // 13: hasReleaseAction
                "\"HAS_HOLD_ACTION\" INTEGER NOT NULL ," + // 14: hasHoldAction
                "\"HAS_HOLD_RELEASE_ACTION\" INTEGER NOT NULL ," + // 15: hasHoldReleaseAction
                "\"HAS_DOUBLE_TAP_RELEASE_ACTION\" INTEGER NOT NULL ," + // 16: hasDoubleTapReleaseAction
                "\"IS_BUTTON_TWEAKABLE\" INTEGER NOT NULL );"); // 17: isButtonTweakable
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true yields DROP TABLE IF EXISTS "BUTTON", which does not fail if
        // the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUTTON\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Button entity) {
        // Statements are reused across entities, so clearing first makes every slot skipped below
        // for a null value become NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null string is simply left unbound, which stores NULL in that column.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
        // The bind index is the ordinal plus one: sortOrder, ordinal 1, goes to slot 2.
        stmt.bindLong(2, entity.getSortOrder());
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }
        stmt.bindLong(4, entity.getComponentID());
        stmt.bindLong(5, entity.getPrimaryActionType());
 
        String buttonType = entity.getButtonType();
        if (buttonType != null) {
            stmt.bindString(6, buttonType);
        }
 
        String engraving = entity.getEngraving();
        if (engraving != null) {
            stmt.bindString(7, engraving);
        }
        // Booleans are written as 1 or 0 to match the INTEGER NOT NULL columns; readEntity turns
        // any nonzero value back into true.
        stmt.bindLong(8, entity.getHasDoubleTapAction() ? 1L: 0L);
        stmt.bindLong(9, entity.getCycleDimSupported() ? 1L: 0L);
 
        String ledId = entity.getLedId();
        if (ledId != null) {
            stmt.bindString(10, ledId);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(11, UUID);
        }
 
        // A null enum leaves slot 12 NULL, which readEntity maps back to null without calling the
        // converter.
        RaiseLowerTypeEnum raiseLowerType = entity.getRaiseLowerType();
        if (raiseLowerType != null) {
            stmt.bindLong(12, raiseLowerTypeConverter.convertToDatabaseValue(raiseLowerType));
        }
        stmt.bindLong(13, entity.getHasPressAction() ? 1L: 0L);
        stmt.bindLong(14, entity.getHasReleaseAction() ? 1L: 0L);
        stmt.bindLong(15, entity.getHasHoldAction() ? 1L: 0L);
        stmt.bindLong(16, entity.getHasHoldReleaseAction() ? 1L: 0L);
        stmt.bindLong(17, entity.getHasDoubleTapReleaseAction() ? 1L: 0L);
        // Slot 18 is the last one, one per column for the 18 columns of the table.
        stmt.bindLong(18, entity.getIsButtonTweakable() ? 1L: 0L);
    }

    /**
     * Same mapping as the DatabaseStatement overload but for Android's SQLiteStatement; any column
     * change must be made identically in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Button entity) {
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
        stmt.bindLong(2, entity.getSortOrder());
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }
        stmt.bindLong(4, entity.getComponentID());
        stmt.bindLong(5, entity.getPrimaryActionType());
 
        String buttonType = entity.getButtonType();
        if (buttonType != null) {
            stmt.bindString(6, buttonType);
        }
 
        String engraving = entity.getEngraving();
        if (engraving != null) {
            stmt.bindString(7, engraving);
        }
        stmt.bindLong(8, entity.getHasDoubleTapAction() ? 1L: 0L);
        stmt.bindLong(9, entity.getCycleDimSupported() ? 1L: 0L);
 
        String ledId = entity.getLedId();
        if (ledId != null) {
            stmt.bindString(10, ledId);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(11, UUID);
        }
 
        RaiseLowerTypeEnum raiseLowerType = entity.getRaiseLowerType();
        if (raiseLowerType != null) {
            stmt.bindLong(12, raiseLowerTypeConverter.convertToDatabaseValue(raiseLowerType));
        }
        stmt.bindLong(13, entity.getHasPressAction() ? 1L: 0L);
        stmt.bindLong(14, entity.getHasReleaseAction() ? 1L: 0L);
        stmt.bindLong(15, entity.getHasHoldAction() ? 1L: 0L);
        stmt.bindLong(16, entity.getHasHoldReleaseAction() ? 1L: 0L);
        stmt.bindLong(17, entity.getHasDoubleTapReleaseAction() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsButtonTweakable() ? 1L: 0L);
    }

    /**
     * After the base class registers the entity, it also receives this DAO's session; that session
     * is null if the single-argument constructor was used.
     */
    @Override
    protected final void attachEntity(Button entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the UUID column at ordinal 10, relative to offset; a NULL value gives a null
        // key.
        return cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    }    

    /** @inheritdoc */
    @Override
    public Button readEntity(Cursor cursor, int offset) {
        // Builds a new Button from the block of 18 columns starting at offset. A nonzero offset
        // lets a caller read a Button that is not at the start of a joined row.
        Button entity = new Button( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.getInt(offset + 1), // sortOrder
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parentId
            cursor.getInt(offset + 3), // componentID
            cursor.getInt(offset + 4), // primaryActionType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // buttonType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // engraving
            cursor.getShort(offset + 7) != 0, // hasDoubleTapAction
            cursor.getShort(offset + 8) != 0, // cycleDimSupported
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ledId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // UUID
            cursor.isNull(offset + 11) ? null : raiseLowerTypeConverter.convertToEntityProperty(cursor.getInt(offset + 11)), // raiseLowerType
            cursor.getShort(offset + 12) != 0, // hasPressAction
            cursor.getShort(offset + 13) != 0, // hasReleaseAction
            cursor.getShort(offset + 14) != 0, // hasHoldAction
            cursor.getShort(offset + 15) != 0, // hasHoldReleaseAction
            cursor.getShort(offset + 16) != 0, // hasDoubleTapReleaseAction
            cursor.getShort(offset + 17) != 0 // isButtonTweakable
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Button entity, int offset) {
        // Refreshes an existing Button in place from the same column layout as the constructor
        // form above, overwriting every field including the key.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSortOrder(cursor.getInt(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setComponentID(cursor.getInt(offset + 3));
        entity.setPrimaryActionType(cursor.getInt(offset + 4));
        entity.setButtonType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEngraving(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHasDoubleTapAction(cursor.getShort(offset + 7) != 0);
        entity.setCycleDimSupported(cursor.getShort(offset + 8) != 0);
        entity.setLedId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUUID(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // A NULL column gives null; otherwise the stored integer goes through the converter back
        // to the enum.
        entity.setRaiseLowerType(cursor.isNull(offset + 11) ? null : raiseLowerTypeConverter.convertToEntityProperty(cursor.getInt(offset + 11)));
        entity.setHasPressAction(cursor.getShort(offset + 12) != 0);
        entity.setHasReleaseAction(cursor.getShort(offset + 13) != 0);
        entity.setHasHoldAction(cursor.getShort(offset + 14) != 0);
        entity.setHasHoldReleaseAction(cursor.getShort(offset + 15) != 0);
        entity.setHasDoubleTapReleaseAction(cursor.getShort(offset + 16) != 0);
        entity.setIsButtonTweakable(cursor.getShort(offset + 17) != 0);
     }
    
    /**
     * The key is the caller-assigned UUID, so the SQLite rowId returned by the insert is ignored.
     */
    @Override
    protected final String updateKeyAfterInsert(Button entity, long rowId) {
        return entity.getUUID();
    }
    
    @Override
    public String getKey(Button entity) {
        // Accepts null and returns a null key for it.
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }
    
    @Override
    public boolean hasKey(Button entity) {
        // An entity counts as keyed only when its UUID is non-null; unlike getKey, this
        // dereferences entity directly.
        return entity.getUUID() != null;
    }


    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements and refresh entities in place.
        return true;
    }
    
    /** Internal query to resolve the "buttons" to-many relationship of Device. */
    public List<Button> _queryDevice_Buttons(String parentId) {
        // Only the lazy build is locked, so concurrent first callers create the query once. The
        // eq(null) supplies the placeholder parameter that setParameter fills below.
        synchronized (this) {
            if (device_ButtonsQuery == null) {
                QueryBuilder<Button> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentId.eq(null));
                device_ButtonsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb other threads sharing the cached query.
        Query<Button> query = device_ButtonsQuery.forCurrentThread();
        // Parameter 0 is the ParentId placeholder: parentId "abc" lists the buttons whose
        // PARENT_ID is 'abc'.
        query.setParameter(0, parentId);
        return query.list();
    }

    private String selectDeep;

    /**
     * Built once and cached, giving SELECT T.<button columns>,T0.<LED columns> FROM BUTTON T LEFT
     * JOIN LED T0 ON T."LED_ID"=T0."UUID" followed by a space. The LEFT JOIN keeps buttons with no
     * matching LED, and the trailing space lets callers append a WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getLEDDao().getAllColumns());
            builder.append(" FROM BUTTON T");
            builder.append(" LEFT JOIN LED T0 ON T.\"LED_ID\"=T0.\"UUID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Each joined row holds the Button's columns first and then the LED's, so the LED block starts
     * at getAllColumns().length (18 here) and loadCurrentOther reads it from there.
     */
    protected Button loadCurrentDeep(Cursor cursor, boolean lock) {
        Button entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        entity.setLed(loadCurrentOther(daoSession.getLEDDao(), cursor, offset));

        return entity;    
    }

    /**
     * Converts the key to a string and appends WHERE with T's primary-key column as a ?
     * placeholder. No row gives null, and more than one row raises IllegalStateException with the
     * count. A null key returns null before any query is run.
     */
    public Button loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        // The cursor is closed in the finally block on every path, including the early null return
        // and the exception.
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    
    /** Reads all available rows from the given cursor and returns a list of new Button objects. */
    public List<Button> loadAllDeepFromCursor(Cursor cursor) {
        // The list is pre-sized to the row count. An empty cursor returns an empty list without
        // touching the identity scope.
        int count = cursor.getCount();
        List<Button> list = new ArrayList<Button>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and told how many entries to
            // expect. That is why each row below is loaded with lock false; the finally block
            // releases the lock even if a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Wraps loadAllDeepFromCursor so the cursor is always closed, even when reading throws.
     */
    protected List<Button> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Button> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the join select, so it must begin with WHERE
        // or another clause and name columns with the T or T0 aliases. For example,
        // queryDeep("WHERE T.\"PARENT_ID\"=?", id) binds id to the ?.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
