/*
 * Maps ShadeGroup objects to and from rows of the SHADE_GROUP table for greenDAO's AbstractDao,
 * keyed by a text UUID that the caller supplies rather than by a generated row id. Three converter
 * instances turn the output type, UI type and shade group type into stored integers and back, used
 * the same way by both bindValues overloads and both readEntity overloads. Binding and reading are
 * positional: parameter index is property ordinal plus one and cursor column is offset plus
 * ordinal, matching the column order in createTable. _queryArea_ShadeGroups builds a PARENT_ID
 * lookup once and runs a per-thread copy for each parent id.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.dao.converter.Converter;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeGroupType;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SHADE_GROUP".
*/
public class ShadeGroupDao extends AbstractDao<ShadeGroup, String> {

    public static final String TABLENAME = "SHADE_GROUP";

    /**
     * Properties of entity ShadeGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Boxed Integer, so the integration id may be NULL; it is not the key.
         */
        public final static Property IntegrationId = new Property(0, Integer.class, "integrationId", false, "INTEGRATION_ID");
        /**
         * UUID is the key property and sits at ordinal 1, not 0, which is why readKey reads offset
         * + 1.
         */
        public final static Property UUID = new Property(1, String.class, "UUID", true, "UUID");
        public final static Property Name = new Property(2, String.class, "name", false, "Name");
        public final static Property OutputType = new Property(3, Integer.class, "outputType", false, "OUTPUT_TYPE");
        public final static Property UIType = new Property(4, Integer.class, "UIType", false, "UITYPE");
        public final static Property ShadeGroupType = new Property(5, Integer.class, "shadeGroupType", false, "ShadeGroupType");
        public final static Property ParentId = new Property(6, String.class, "parentId", false, "PARENT_ID");
        /**
         * Primitive int with a NOT NULL column, so it is always bound and read without a null
         * check.
         */
        public final static Property SortOrder = new Property(7, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property ObjectId = new Property(8, String.class, "objectId", false, "OBJECT_ID");
        public final static Property Href = new Property(9, String.class, "href", false, "HREF");
    }

    private DaoSession daoSession;
    /**
     * Each converter handles one enum-like column; the same instance encodes in bindValues and
     * decodes in readEntity, so a stored number maps back through the same table.
     */
    private final Converter.LoadTypesConverter outputTypeConverter = new Converter.LoadTypesConverter();
    private final Converter.UiTypesConverter UITypeConverter = new Converter.UiTypesConverter();
    private final Converter.ShadeGroupTypeConverter shadeGroupTypeConverter = new Converter.ShadeGroupTypeConverter();
    /**
     * Built on the first call to _queryArea_ShadeGroups and cached for the life of the DAO.
     */
    private Query<ShadeGroup> area_ShadeGroupsQuery;

    public ShadeGroupDao(DaoConfig config) {
        super(config);
    }

    /**
     * Only this constructor keeps the session; otherwise daoSession stays null and attachEntity
     * passes null.
     */
    public ShadeGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike SCENE, the key is a TEXT column declared PRIMARY KEY NOT NULL, so no value is
        // generated on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"SHADE_GROUP\" (" + //
                "\"INTEGRATION_ID\" INTEGER," + // 0: integrationId
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 1: UUID
                "\"Name\" TEXT," + // 2: name
                "\"OUTPUT_TYPE\" INTEGER," + // 3: outputType
                "\"UITYPE\" INTEGER," + // 4: UIType
                "\"ShadeGroupType\" INTEGER," + // 5: shadeGroupType
                "\"PARENT_ID\" TEXT," + // 6: parentId
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 7: sortOrder
                "\"OBJECT_ID\" TEXT," + // 8: objectId
                "\"HREF\" TEXT);"); // 9: href
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHADE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShadeGroup entity) {
        // The statement is reused across entities; clearing first makes each column skipped below
        // for a null value be bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }
 
        // An entity with a null UUID leaves parameter 2 unbound, i.e. NULL, which the NOT NULL key
        // column rejects on insert.
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        // Null enum fields are skipped and stored as NULL; non-null ones are stored as the
        // converter's number.
        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            stmt.bindLong(4, outputTypeConverter.convertToDatabaseValue(outputType));
        }
 
        DradalorConstant.UiTypes UIType = entity.getUIType();
        if (UIType != null) {
            stmt.bindLong(5, UITypeConverter.convertToDatabaseValue(UIType));
        }
 
        ShadeGroupType shadeGroupType = entity.getShadeGroupType();
        if (shadeGroupType != null) {
            stmt.bindLong(6, shadeGroupTypeConverter.convertToDatabaseValue(shadeGroupType));
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(7, parentId);
        }
        // sortOrder is always bound; its ordinal 7 goes to parameter 8.
        stmt.bindLong(8, entity.getSortOrder());
 
        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(9, objectId);
        }
 
        String href = entity.getHref();
        if (href != null) {
            // href is ordinal 9, the last column, so it binds to parameter 10.
            stmt.bindString(10, href);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ShadeGroup entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; the
        // two must stay in step.
        stmt.clearBindings();
 
        Integer integrationId = entity.getIntegrationId();
        if (integrationId != null) {
            stmt.bindLong(1, integrationId);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        DradalorConstant.LoadTypes outputType = entity.getOutputType();
        if (outputType != null) {
            stmt.bindLong(4, outputTypeConverter.convertToDatabaseValue(outputType));
        }
 
        DradalorConstant.UiTypes UIType = entity.getUIType();
        if (UIType != null) {
            stmt.bindLong(5, UITypeConverter.convertToDatabaseValue(UIType));
        }
 
        ShadeGroupType shadeGroupType = entity.getShadeGroupType();
        if (shadeGroupType != null) {
            stmt.bindLong(6, shadeGroupTypeConverter.convertToDatabaseValue(shadeGroupType));
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(7, parentId);
        }
        stmt.bindLong(8, entity.getSortOrder());
 
        String objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindString(9, objectId);
        }
 
        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(10, href);
        }
    }

    @Override
    protected final void attachEntity(ShadeGroup entity) {
        super.attachEntity(entity);
        // Gives the newly attached entity this DAO's session after the base class has registered
        // it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the second column, offset + 1; the offset lets the base class read
        // from a joined cursor.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    @Override
    public ShadeGroup readEntity(Cursor cursor, int offset) {
        // Builds a new ShadeGroup from columns offset to offset+9; each nullable column reads as
        // null when NULL, and the three typed columns are decoded from integers only when present.
        ShadeGroup entity = new ShadeGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // integrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : outputTypeConverter.convertToEntityProperty(cursor.getInt(offset + 3)), // outputType
            cursor.isNull(offset + 4) ? null : UITypeConverter.convertToEntityProperty(cursor.getInt(offset + 4)), // UIType
            cursor.isNull(offset + 5) ? null : shadeGroupTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)), // shadeGroupType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parentId
            cursor.getInt(offset + 7), // sortOrder
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // objectId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // href
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ShadeGroup entity, int offset) {
        // Same column mapping as the constructor-based readEntity, applied to an existing instance
        // through its setters.
        entity.setIntegrationId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOutputType(cursor.isNull(offset + 3) ? null : outputTypeConverter.convertToEntityProperty(cursor.getInt(offset + 3)));
        entity.setUIType(cursor.isNull(offset + 4) ? null : UITypeConverter.convertToEntityProperty(cursor.getInt(offset + 4)));
        entity.setShadeGroupType(cursor.isNull(offset + 5) ? null : shadeGroupTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)));
        entity.setParentId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSortOrder(cursor.getInt(offset + 7));
        entity.setObjectId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHref(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    @Override
    protected final String updateKeyAfterInsert(ShadeGroup entity, long rowId) {
        // The key is set by the caller before insert, so the SQLite row id is not used and the
        // existing UUID is returned as the cache key.
        return entity.getUUID();
    }
    
    @Override
    public String getKey(ShadeGroup entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getUUID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ShadeGroup entity) {
        // An entity counts as keyed only once its UUID is set.
        return entity.getUUID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "shadeGroups" to-many relationship of Area. */
    public List<ShadeGroup> _queryArea_ShadeGroups(String parentId) {
        // Locking the DAO ensures the cached query is built only once if several threads call at
        // the same time.
        synchronized (this) {
            if (area_ShadeGroupsQuery == null) {
                QueryBuilder<ShadeGroup> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder for PARENT_ID, filled on each call by
                // setParameter(0, parentId).
                queryBuilder.where(Properties.ParentId.eq(null));
                area_ShadeGroupsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own copy, so concurrent callers with
        // different parent ids do not overwrite each other's parameter.
        Query<ShadeGroup> query = area_ShadeGroupsQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // Returns an empty list when no row matches; a null parentId binds NULL, which SQL "="
        // never matches.
        return query.list();
    }

}
