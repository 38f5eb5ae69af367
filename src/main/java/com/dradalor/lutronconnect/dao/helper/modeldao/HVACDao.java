/*
 * Maps HVAC objects to rows of the HVAC SQLite table for greenDAO, using the UUID text column as
 * primary key instead of a generated row id. Scalar set-point and unit fields are stored directly,
 * while the mode lists and the control type pass through the Converter instances on the way in
 * (bindValues) and out (readEntity), so each converter's write and read sides must agree.
 * Properties ordinals, createTable column order, bind positions and cursor offsets describe one
 * sixteen-column layout and must change together. Two cached queries return HVACs for an area,
 * through the JoinHvacWithArea link table, and for a project, through parent_ID.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.HVACHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.dao.dataobject.JoinHvacWithArea;
import com.dradalor.lutronconnect.model.HVAC;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "HVAC".
*/
public class HVACDao extends AbstractDao<HVAC, String> {

    public static final String TABLENAME = "HVAC";

    /**
     * Properties of entity HVAC.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals equal cursor offsets and bind positions minus one; e.g. UUID at 12 is bound at
         * 13 and read at offset + 12.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "Name");
        public final static Property IntegrationID = new Property(1, int.class, "integrationID", false, "IntegrationID");
        public final static Property MaxHeatSet = new Property(2, double.class, "maxHeatSet", false, "MaxHeatSet");
        public final static Property MaxCoolSet = new Property(3, double.class, "maxCoolSet", false, "MaxCoolSet");
        public final static Property MinHeatSet = new Property(4, double.class, "minHeatSet", false, "MinHeatSet");
        public final static Property MinCoolSet = new Property(5, double.class, "minCoolSet", false, "MinCoolSet");
        public final static Property HeatCoolDelta = new Property(6, double.class, "heatCoolDelta", false, "HeatCoolDelta");
        public final static Property TemperatureUnits = new Property(7, int.class, "temperatureUnits", false, "TemperatureUnits");
        public final static Property AvailableOperatingModes = new Property(8, String.class, "availableOperatingModes", false, "AvailableOperatingModes");
        public final static Property AvailableFanModes = new Property(9, String.class, "availableFanModes", false, "AvailableFanModes");
        public final static Property AvailableMiscFeatures = new Property(10, String.class, "availableMiscFeatures", false, "AvailableMiscFeatures");
        /**
         * Declared as boxed Integer, unlike the primitive ints around it, so the column can be
         * NULL when the entity has no control type.
         */
        public final static Property ControlType = new Property(11, Integer.class, "controlType", false, "ControlType");
        /**
         * Primary key: because it is supplied by the entity rather than generated, an HVAC must
         * carry a UUID before insertion.
         */
        public final static Property UUID = new Property(12, String.class, "UUID", true, "UUID");
        /**
         * Property and column names differ here ("NestAwayMode") and in the next entry
         * ("parent_ID"), so raw SQL must use the column names.
         */
        public final static Property AvailableNestAwayModes = new Property(13, String.class, "availableNestAwayModes", false, "NestAwayMode");
        public final static Property ParentID = new Property(14, String.class, "parentID", false, "parent_ID");
        public final static Property SortOrder = new Property(15, int.class, "sortOrder", false, "sortOrder");
    }

    /**
     * One converter per non-primitive field, created once per DAO; the same instance is used for
     * binding and for reading, so its stored format and its parsing have to agree.
     */
    private final Converter.HvacOperatingModeConverter availableOperatingModesConverter = new Converter.HvacOperatingModeConverter();
    private final Converter.FanModeConverter availableFanModesConverter = new Converter.FanModeConverter();
    private final Converter.MiscModeConverter availableMiscFeaturesConverter = new Converter.MiscModeConverter();
    private final Converter.ControlTypeModesConverter controlTypeConverter = new Converter.ControlTypeModesConverter();
    private final Converter.NestAwayModeConverter availableNestAwayModesConverter = new Converter.NestAwayModeConverter();

    /**
     * Null when built with the one-argument constructor; attachEntity then passes null to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Both relationship queries are built on first use and reused afterwards, with their single
     * parameter swapped on each call.
     */
    private Query<HVAC> area_HvacsQuery;
    private Query<HVAC> project_HvacsQuery;

    public HVACDao(DaoConfig config) {
        super(config);
    }
    
    public HVACDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UUID carries PRIMARY KEY NOT NULL UNIQUE, so an insert whose UUID was left unbound by
        // bindValues is rejected by SQLite; the REAL and INTEGER NOT NULL columns are always bound
        // from primitive getters.
        db.execSQL("CREATE TABLE " + constraint + "\"HVAC\" (" + //
                "\"Name\" TEXT," + // 0: name
                "\"IntegrationID\" INTEGER NOT NULL ," + // 1: integrationID
                "\"MaxHeatSet\" REAL NOT NULL ," + // 2: maxHeatSet
                "\"MaxCoolSet\" REAL NOT NULL ," + // 3: maxCoolSet
                "\"MinHeatSet\" REAL NOT NULL ," + // 4: minHeatSet
                "\"MinCoolSet\" REAL NOT NULL ," + // 5: minCoolSet
                "\"HeatCoolDelta\" REAL NOT NULL ," + // 6: heatCoolDelta
                "\"TemperatureUnits\" INTEGER NOT NULL ," + // 7: temperatureUnits
                "\"AvailableOperatingModes\" TEXT," + // 8: availableOperatingModes
                "\"AvailableFanModes\" TEXT," + // 9: availableFanModes
                "\"AvailableMiscFeatures\" TEXT," + // 10: availableMiscFeatures
                "\"ControlType\" INTEGER," + // 11: controlType
                "\"UUID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 12: UUID
                "\"NestAwayMode\" TEXT," + // 13: availableNestAwayModes
                "\"parent_ID\" TEXT," + // 14: parentID
                "\"sortOrder\" INTEGER NOT NULL );"); // 15: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HVAC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HVAC entity) {
        // Clearing first matters because the statement is reused: every null reference field below
        // is skipped, and without the clear it would keep the previous HVAC's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
        // Primitive fields (integration id, four set-point limits, delta, units) are bound
        // unconditionally to their NOT NULL columns.
        stmt.bindLong(2, entity.getIntegrationID());
        stmt.bindDouble(3, entity.getMaxHeatSet());
        stmt.bindDouble(4, entity.getMaxCoolSet());
        stmt.bindDouble(5, entity.getMinHeatSet());
        stmt.bindDouble(6, entity.getMinCoolSet());
        stmt.bindDouble(7, entity.getHeatCoolDelta());
        stmt.bindLong(8, entity.getTemperatureUnits());
 
        // Lists are flattened to a single TEXT value by their converter; a null list skips the
        // converter and leaves the column NULL.
        java.util.ArrayList<HVACHelper.HvacOperatingMode> availableOperatingModes = entity.getAvailableOperatingModes();
        if (availableOperatingModes != null) {
            stmt.bindString(9, availableOperatingModesConverter.convertToDatabaseValue(availableOperatingModes));
        }
 
        java.util.ArrayList<HVACHelper.FanMode> availableFanModes = entity.getAvailableFanModes();
        if (availableFanModes != null) {
            stmt.bindString(10, availableFanModesConverter.convertToDatabaseValue(availableFanModes));
        }
 
        List<HVACHelper.MiscMode> availableMiscFeatures = entity.getAvailableMiscFeatures();
        if (availableMiscFeatures != null) {
            stmt.bindString(11, availableMiscFeaturesConverter.convertToDatabaseValue(availableMiscFeatures));
        }
 
        // The control type enum is stored as an INTEGER code produced by its converter, matching
        // the getInt call in readEntity.
        DradalorConstant.ControlTypeModes controlType = entity.getControlType();
        if (controlType != null) {
            stmt.bindLong(12, controlTypeConverter.convertToDatabaseValue(controlType));
        }
 
        // The UUID goes to position 13 even though it is the key; as a text primary key it is
        // inserted like any other column.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(13, UUID);
        }
 
        java.util.ArrayList<HVACHelper.NestAwayMode> availableNestAwayModes = entity.getAvailableNestAwayModes();
        if (availableNestAwayModes != null) {
            stmt.bindString(14, availableNestAwayModesConverter.convertToDatabaseValue(availableNestAwayModes));
        }
 
        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(15, parentID);
        }
        stmt.bindLong(16, entity.getSortOrder());
    }

    /**
     * Mirrors the DatabaseStatement overload for the Android SQLiteStatement path; both must bind
     * the same positions with the same converters.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HVAC entity) {
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
        stmt.bindLong(2, entity.getIntegrationID());
        stmt.bindDouble(3, entity.getMaxHeatSet());
        stmt.bindDouble(4, entity.getMaxCoolSet());
        stmt.bindDouble(5, entity.getMinHeatSet());
        stmt.bindDouble(6, entity.getMinCoolSet());
        stmt.bindDouble(7, entity.getHeatCoolDelta());
        stmt.bindLong(8, entity.getTemperatureUnits());
 
        java.util.ArrayList<HVACHelper.HvacOperatingMode> availableOperatingModes = entity.getAvailableOperatingModes();
        if (availableOperatingModes != null) {
            stmt.bindString(9, availableOperatingModesConverter.convertToDatabaseValue(availableOperatingModes));
        }
 
        java.util.ArrayList<HVACHelper.FanMode> availableFanModes = entity.getAvailableFanModes();
        if (availableFanModes != null) {
            stmt.bindString(10, availableFanModesConverter.convertToDatabaseValue(availableFanModes));
        }
 
        List<HVACHelper.MiscMode> availableMiscFeatures = entity.getAvailableMiscFeatures();
        if (availableMiscFeatures != null) {
            stmt.bindString(11, availableMiscFeaturesConverter.convertToDatabaseValue(availableMiscFeatures));
        }
 
        DradalorConstant.ControlTypeModes controlType = entity.getControlType();
        if (controlType != null) {
            stmt.bindLong(12, controlTypeConverter.convertToDatabaseValue(controlType));
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(13, UUID);
        }
 
        java.util.ArrayList<HVACHelper.NestAwayMode> availableNestAwayModes = entity.getAvailableNestAwayModes();
        if (availableNestAwayModes != null) {
            stmt.bindString(14, availableNestAwayModesConverter.convertToDatabaseValue(availableNestAwayModes));
        }
 
        String parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindString(15, parentID);
        }
        stmt.bindLong(16, entity.getSortOrder());
    }

    /**
     * Runs the base attach first, then stores this DAO's session on the entity, so entities
     * attached here share that session.
     */
    @Override
    protected final void attachEntity(HVAC entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the UUID text in the thirteenth column, so it is read at offset + 12 (index
        // 12 when offset is 0).
        return cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
    }    

    /** @inheritdoc */
    @Override
    public HVAC readEntity(Cursor cursor, int offset) {
        // Rebuilds an HVAC from sixteen columns starting at offset: NULL reference columns become
        // null without calling a converter, TEXT list columns and the INTEGER control type are
        // decoded by the converters, and primitive columns are read directly.
        HVAC entity = new HVAC( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.getInt(offset + 1), // integrationID
            cursor.getDouble(offset + 2), // maxHeatSet
            cursor.getDouble(offset + 3), // maxCoolSet
            cursor.getDouble(offset + 4), // minHeatSet
            cursor.getDouble(offset + 5), // minCoolSet
            cursor.getDouble(offset + 6), // heatCoolDelta
            cursor.getInt(offset + 7), // temperatureUnits
            cursor.isNull(offset + 8) ? null : availableOperatingModesConverter.convertToEntityProperty(cursor.getString(offset + 8)), // availableOperatingModes
            cursor.isNull(offset + 9) ? null : availableFanModesConverter.convertToEntityProperty(cursor.getString(offset + 9)), // availableFanModes
            cursor.isNull(offset + 10) ? null : availableMiscFeaturesConverter.convertToEntityProperty(cursor.getString(offset + 10)), // availableMiscFeatures
            cursor.isNull(offset + 11) ? null : controlTypeConverter.convertToEntityProperty(cursor.getInt(offset + 11)), // controlType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // UUID
            cursor.isNull(offset + 13) ? null : availableNestAwayModesConverter.convertToEntityProperty(cursor.getString(offset + 13)), // availableNestAwayModes
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // parentID
            cursor.getInt(offset + 15) // sortOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HVAC entity, int offset) {
        // Overwrites an existing object in place, as greenDAO does on refresh, reading the same
        // columns in the same order as the constructor overload.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIntegrationID(cursor.getInt(offset + 1));
        entity.setMaxHeatSet(cursor.getDouble(offset + 2));
        entity.setMaxCoolSet(cursor.getDouble(offset + 3));
        entity.setMinHeatSet(cursor.getDouble(offset + 4));
        entity.setMinCoolSet(cursor.getDouble(offset + 5));
        entity.setHeatCoolDelta(cursor.getDouble(offset + 6));
        entity.setTemperatureUnits(cursor.getInt(offset + 7));
        entity.setAvailableOperatingModes(cursor.isNull(offset + 8) ? null : availableOperatingModesConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setAvailableFanModes(cursor.isNull(offset + 9) ? null : availableFanModesConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setAvailableMiscFeatures(cursor.isNull(offset + 10) ? null : availableMiscFeaturesConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        // ControlType is read with getInt to match the INTEGER code written by bindValues; a NULL
        // column yields a null enum.
        entity.setControlType(cursor.isNull(offset + 11) ? null : controlTypeConverter.convertToEntityProperty(cursor.getInt(offset + 11)));
        entity.setUUID(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAvailableNestAwayModes(cursor.isNull(offset + 13) ? null : availableNestAwayModesConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setParentID(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSortOrder(cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(HVAC entity, long rowId) {
        // The key is the entity's own UUID, so the SQLite rowid from the insert is not used and
        // the entity is left unchanged.
        return entity.getUUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HVAC entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(HVAC entity) {
        // An HVAC counts as keyed as soon as its UUID is set, whether or not it has been stored
        // yet.
        return entity.getUUID() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "area_Hvacs" to-many relationship of area. */
    public List<HVAC> _queryArea_Hvacs(String areaUuid) {
        // Synchronizing on the DAO only around the lazy build keeps concurrent first calls from
        // building two queries; listing happens outside the lock.
        synchronized (this) {
            if (area_HvacsQuery == null) {
                QueryBuilder<HVAC> queryBuilder = queryBuilder();
                // Links HVAC rows to JoinHvacWithArea rows whose HvacId equals the HVAC primary
                // key (UUID), then filters the link rows by AreaId; the areaUuid captured here
                // only serves the first build, since every call resets parameter 0.
                queryBuilder.join(JoinHvacWithArea.class, JoinHvacWithAreaDao.Properties.HvacId)
                    .where(JoinHvacWithAreaDao.Properties.AreaId.eq(areaUuid));
                area_HvacsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread instance, so parameter changes by one caller do
        // not leak into another thread's query.
        Query<HVAC> query = area_HvacsQuery.forCurrentThread();
        // Parameter 0 is the join's AreaId condition, the only parameter in this query.
        query.setParameter(0, areaUuid);
        return query.list();
    }

    /** Internal query to resolve the "project_Hvacs" to-many relationship of Project. */
    public List<HVAC> _queryProject_Hvacs(String parentID) {
        // Same lazy, synchronized build as the area query, without a join.
        synchronized (this) {
            if (project_HvacsQuery == null) {
                QueryBuilder<HVAC> queryBuilder = queryBuilder();
                // The null here only reserves parameter 0; the caller's parentID is set on it
                // below, so the query matches rows whose parent_ID equals that value.
                queryBuilder.where(Properties.ParentID.eq(null));
                project_HvacsQuery = queryBuilder.build();
            }
        }
        // Each call sets its own parentID on a thread-local copy before listing the matching
        // HVACs.
        Query<HVAC> query = project_HvacsQuery.forCurrentThread();
        query.setParameter(0, parentID);
        return query.list();
    }

}
