/*
 * Moves the schema from version 3 to 4 with a single UPDATE on PRESET. It sets PARENT_TYPE to 16
 * on every row whose PARENT_TYPE is -1 and leaves all other rows as they are.
 */
package com.dradalor.lutronconnect.dao.migration;

import com.dradalor.lutronconnect.listener.IDbMigrator;

import org.greenrobot.greendao.database.Database;

public class MigrateV3ToV4 implements IDbMigrator {
    private static final int TARGET_VERSION = 3;
    private static final int MIGRATED_VERSION = 4;
    public static final int CURRENT_SCENE_OBJECT_TYPE_VALUE = -1;
    public static final int UPDATED_SCENE_OBJECT_TYPE_VALUE = 16;

    @Override
    public int getTargetVersion() {
        return TARGET_VERSION;
    }

    @Override
    public int getMigratedVersion() {
        return MIGRATED_VERSION;
    }

    @Override
    public IDbMigrator getPreviousMigration() {
        return null;
    }

    @Override
    public int applyMigration(Database db, int oldVersion) {
        // The SQL is built by concatenating the two constants, so changing either constant changes
        // the statement directly.
        String sqlString = "UPDATE PRESET SET PARENT_TYPE"
                + "=" + "'" + UPDATED_SCENE_OBJECT_TYPE_VALUE + "'"
                + "WHERE PARENT_TYPE"
                + "=" +  CURRENT_SCENE_OBJECT_TYPE_VALUE;
        db.execSQL(sqlString);
        return getTargetVersion();
    }
}
