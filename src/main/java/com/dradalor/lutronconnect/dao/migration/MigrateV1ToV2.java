/*
 * Moves the HVACEVENT table from schema version 1 to 2 by rebuilding it. The old table is renamed,
 * a fresh table is created from HVACEventDao's current definition, the nine listed columns are
 * copied across, and the renamed copy is dropped. Any column of the new table outside that list
 * gets whatever default the new definition gives it.
 */
package com.dradalor.lutronconnect.dao.migration;

import com.dradalor.lutronconnect.dao.helper.modeldao.HVACEventDao;
import com.dradalor.lutronconnect.listener.IDbMigrator;

import org.greenrobot.greendao.database.Database;

public class MigrateV1ToV2 implements IDbMigrator {
    /**
     * This is the version the migration starts from, and applyMigration returns it.
     */
    private static final int TARGET_VERSION = 1;
    private static final int MIGRATED_VERSION = 2;

    @Override
    public int getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public int getMigratedVersion() {
        return MIGRATED_VERSION;
    }

    @Override
    public int applyMigration(Database db, int oldVersion) {
        String tempTableName = "TempHVACEvent";

        // The rename has to come before createTable; otherwise IF NOT EXISTS would find the old
        // table and create nothing.
        db.execSQL("ALTER TABLE HVACEVENT RENAME TO " + tempTableName);
        HVACEventDao.createTable(db, true);

        // One list serves as both the INSERT target and the SELECT source, so every column named
        // here must exist in the old table as well as the new one.
        String insertColumns = HVACEventDao.Properties.HeatSetpoint.columnName + ", "
                + HVACEventDao.Properties.CoolSetpoint.columnName + ", "
                + HVACEventDao.Properties.EventNumber.columnName + ", "
                + HVACEventDao.Properties.EventEnabled.columnName + ", "
                + HVACEventDao.Properties.EventTime.columnName + ", "
                + HVACEventDao.Properties.ParentID.columnName + ", "
                + HVACEventDao.Properties.UUID.columnName + ", "
                + HVACEventDao.Properties.Name.columnName + ", "
                + HVACEventDao.Properties.SortOrder.columnName;

        db.execSQL("INSERT INTO HVACEVENT (" + insertColumns + ") "
                + "SELECT " + insertColumns + " FROM " + tempTableName);

        // The old data lives only in the temporary table until this point, so it is dropped only
        // after the copy.
        db.execSQL("DROP TABLE " + tempTableName);
        return getTargetVersion();
    }

    @Override
    public IDbMigrator getPreviousMigration() {
        return null;
    }
}
