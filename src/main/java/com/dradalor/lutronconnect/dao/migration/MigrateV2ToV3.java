/*
 * Rewrites shade favorite icons when moving from version 2 to 3. Every FAVORITE_OBJECT row whose
 * ICON_NAME matches shade_% is given one of two icon names from FavoriteSelectionShadesIconEnum.
 * The query first collects UUID and ICON_NAME, then each row is updated by its UUID, with
 * getConvertedIconName choosing the new name.
 */
package com.dradalor.lutronconnect.dao.migration;

import android.content.Context;
import android.database.Cursor;

import com.dradalor.lutronconnect.common.favorite.FavoriteSelectionShadesIconEnum;
import com.dradalor.lutronconnect.listener.IDbMigrator;

import org.greenrobot.greendao.database.Database;

public class MigrateV2ToV3 implements IDbMigrator {
    private static final int TARGET_VERSION = 2;
    private static final int MIGRATED_VERSION = 3;
    private final Context mContext;

    public MigrateV2ToV3(Context context) {
        mContext = context;
    }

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
        // In LIKE the underscore matches any single character, so a name such as shadeX1 matches
        // as well, not only names with a literal shade_ prefix.
        Cursor cursor = db.rawQuery(
                "SELECT UUID, ICON_NAME FROM FAVORITE_OBJECT WHERE ICON_NAME LIKE 'shade_%'", null);

        // Checking the count first avoids moving into an empty cursor; when no rows match, nothing
        // is updated and the cursor is simply closed.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // The column indexes are looked up by name, so their order in the SELECT does not
                // matter.
                String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
                String iconName = cursor.getString(cursor.getColumnIndex("ICON_NAME"));
                String newIconName = getConvertedIconName(iconName);

                // Values are passed as bound arguments, so icon names and UUIDs are never spliced
                // into the SQL text.
                db.execSQL("UPDATE FAVORITE_OBJECT SET ICON_NAME=? WHERE UUID=?", new Object[]{newIconName, uuid});
            } while (cursor.moveToNext());
        }

        cursor.close();
        return getTargetVersion();
    }

    private String getConvertedIconName(String oldIconName) {
        // Names shade_1_color through shade_22_color map to ROLLER, and shade_23_color through
        // shade_30_color map to DRAPE; for example, shade_25_color becomes the DRAPE icon name.
        switch (oldIconName) {
            /* Roller */
            case "shade_16_color":
            case "shade_4_color":
            case "shade_9_color":
            case "shade_20_color":
            case "shade_12_color":
            case "shade_17_color":
            case "shade_5_color":
            case "shade_21_color":
            case "shade_13_color":
            case "shade_1_color":
            case "shade_18_color":
            case "shade_6_color":
            case "shade_22_color":
            case "shade_14_color":
            case "shade_2_color":
            case "shade_19_color":
            case "shade_7_color":
            case "shade_10_color":
            case "shade_15_color":
            case "shade_3_color":
            case "shade_8_color":
            case "shade_11_color":
                return FavoriteSelectionShadesIconEnum.ROLLER.getIconName();
            /* Drape */
            case "shade_24_color":
            case "shade_29_color":
            case "shade_25_color":
            case "shade_26_color":
            case "shade_30_color":
            case "shade_27_color":
            case "shade_23_color":
            case "shade_28_color":
                return FavoriteSelectionShadesIconEnum.DRAPE.getIconName();
            /* Other */
            default:
                // Any other matched name, such as shade_31_color or one without the _color suffix,
                // falls back to ROLLER, so every row the query returns is rewritten.
                return FavoriteSelectionShadesIconEnum.ROLLER.getIconName();
        }
    }
}
