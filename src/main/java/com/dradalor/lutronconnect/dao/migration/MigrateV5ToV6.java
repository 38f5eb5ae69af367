/*
 * Adds columns in place when moving from version 5 to 6. PROJECT gets a HAS_KETRA_PROJECT integer
 * flag, and seven area, zone and group tables each get a nullable HREF text column, so existing
 * rows keep all their data.
 */
package com.dradalor.lutronconnect.dao.migration;

import com.dradalor.lutronconnect.listener.IDbMigrator;

import org.greenrobot.greendao.database.Database;

public class MigrateV5ToV6 implements IDbMigrator {
    private static final int TARGET_VERSION = 5;
    private static final int MIGRATED_VERSION = 6;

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
        // SQLite refuses to add a NOT NULL column without a non-null default, so DEFAULT 0 is
        // required here, and existing projects read 0.
        db.execSQL("ALTER TABLE 'PROJECT' ADD COLUMN 'HAS_KETRA_PROJECT' INTEGER NOT NULL DEFAULT 0;");

        // HREF has no default, so every existing row holds NULL in it.
        db.execSQL("ALTER TABLE 'LIGHT_ZONE' ADD COLUMN 'HREF' TEXT;");

        db.execSQL("ALTER TABLE 'FAN_ZONE' ADD COLUMN 'HREF' TEXT;");

        db.execSQL("ALTER TABLE 'MISC_ZONE' ADD COLUMN 'HREF' TEXT;");

        db.execSQL("ALTER TABLE 'MOTOR_ZONE' ADD COLUMN 'HREF' TEXT;");

        db.execSQL("ALTER TABLE 'SHADE_ZONE' ADD COLUMN 'HREF' TEXT;");

        db.execSQL("ALTER TABLE 'SHADE_GROUP' ADD COLUMN 'HREF' TEXT;");

        db.execSQL("ALTER TABLE 'AREA' ADD COLUMN 'HREF' TEXT;");

        return getTargetVersion();
    }
}
