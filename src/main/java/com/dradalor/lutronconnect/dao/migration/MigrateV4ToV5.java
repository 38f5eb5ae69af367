/*
 * Rebuilds FAVORITE_OBJECT when moving from version 4 to 5 so that each row stores an area's UUID
 * instead of its integration id. The old table is renamed, a new seven-column table is created,
 * and rows are copied while a join with AREA swaps AREA_ID for the matching AREA.UUID. The renamed
 * table is then dropped.
 */
package com.dradalor.lutronconnect.dao.migration;

import com.dradalor.lutronconnect.listener.IDbMigrator;

import org.greenrobot.greendao.database.Database;

class MigrateV4ToV5 implements IDbMigrator {
    private static final int TARGET_VERSION = 4;
    private static final int MIGRATED_VERSION = 5;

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
        // Renaming first frees the FAVORITE_OBJECT name for the new table.
        db.execSQL("ALTER TABLE FAVORITE_OBJECT RENAME TO TEMP_FAVORITE_OBJECT");

        // This is a plain CREATE TABLE without IF NOT EXISTS, so it succeeds only because the
        // rename above removed the old name.
        String createSQL = "CREATE TABLE \"FAVORITE_OBJECT\" ("
                + "\"AREA_UUID\" TEXT"
                + "," + "\"UUID\" TEXT PRIMARY KEY NOT NULL "
                + "," + "\"FAVORITE_ITEM_TYPE\" INTEGER"
                + "," + "\"ICON_NAME\" TEXT"
                + "," + "\"SHOW_ON\" INTEGER NOT NULL "
                + "," + "\"HOME_GLANCE_SORT_ORDER\" INTEGER NOT NULL "
                + "," + "\"WIDGET_SORT_ORDER\" INTEGER NOT NULL "
                + ");";
        db.execSQL(createSQL);

        String columns = "\"AREA_UUID\""
                + "," + "\"UUID\""
                + "," + "\"FAVORITE_ITEM_TYPE\""
                + "," + "\"ICON_NAME\""
                + "," + "\"SHOW_ON\""
                + "," + "\"HOME_GLANCE_SORT_ORDER\""
                + "," + "\"WIDGET_SORT_ORDER\"";

        // Both lists must stay in the same order, because the INSERT fills columns by position;
        // the first SELECT column, AREA.UUID, fills AREA_UUID, and the rest copy across unchanged.
        String columnsWithPrefix = "AREA.UUID, "
                + "TEMP_FAVORITE_OBJECT.UUID,"
                + "TEMP_FAVORITE_OBJECT.FAVORITE_ITEM_TYPE,"
                + "TEMP_FAVORITE_OBJECT.ICON_NAME,"
                + "TEMP_FAVORITE_OBJECT.SHOW_ON,"
                + "TEMP_FAVORITE_OBJECT.HOME_GLANCE_SORT_ORDER,"
                + "TEMP_FAVORITE_OBJECT.WIDGET_SORT_ORDER";

        // This is an inner join, so only favorites with a matching area are copied; for example, a
        // favorite with AREA_ID 7 is kept only if some AREA row has INTEGRATION_ID 7.
        db.execSQL("INSERT INTO \"FAVORITE_OBJECT\" (" + columns + ")"
                + " SELECT " + columnsWithPrefix + " FROM AREA"
                + " JOIN TEMP_FAVORITE_OBJECT ON TEMP_FAVORITE_OBJECT.AREA_ID"
                + " = AREA.INTEGRATION_ID");

        // Dropped only after the copy, since until then the temporary table holds the only copy of
        // the old rows.
        db.execSQL("DROP TABLE TEMP_FAVORITE_OBJECT");
        return getTargetVersion();
    }
}
