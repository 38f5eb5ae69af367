/*
 * Upgrades the app database by running each schema migration from the stored version forward, in
 * order, and then calling the parent helper's upgrade.
 */
package com.dradalor.lutronconnect.dao.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class UpgradableDbOpenHelper extends DaoMaster.OpenHelper {
    /**
     * Kept so it can be handed to the version 2 to 3 migration.
     */
    private final Context mContext;

    public UpgradableDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        mContext = context;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        AppLog.i(UpgradableDbOpenHelper.class.getSimpleName(), "Upgrading DB from version: " + oldVersion + " to version: " + newVersion);

        /* These blocks are intentionally left without breaks so the cases are aggregated */
        switch (oldVersion) {
            // The cases fall through, so starting at version N runs every step from N up to
            // V5ToV6; for example, oldVersion 3 runs V3ToV4, then V4ToV5, then V5ToV6.
            case 1:
                // Every step receives the original oldVersion, and its return value is ignored.
                new MigrateV1ToV2().applyMigration(db, oldVersion);
            case 2:
                new MigrateV2ToV3(mContext).applyMigration(db, oldVersion);
            case 3:
                new MigrateV3ToV4().applyMigration(db, oldVersion);
            case 4:
                new MigrateV4ToV5().applyMigration(db, oldVersion);
            case 5:
                new MigrateV5ToV6().applyMigration(db, oldVersion);
                // The parent upgrade runs only after the last migration step.
                super.onUpgrade(db, oldVersion, newVersion);
                break;
            default:
                // Versions outside 1 to 5, such as 6, skip every migration and go straight to the
                // parent.
                super.onUpgrade(db, oldVersion, newVersion);
                break;
        }
    }
}
