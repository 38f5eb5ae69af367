/*
 * Static checks on zone values. Levels are treated as 0 to 100, and colour temperature is checked
 * against a min and max read from integer resources.
 */
package com.dradalor.lutronconnect.common.zonehelper;

import android.content.Context;

import com.dradalor.lutronconnect.R;

/**
 * Provides checks for zone levels and tilt positions based on level.
 */
public class ZoneControlLevelHelper {
    private ZoneControlLevelHelper() {
    }

    /**
     * Only the action codes "1" and "30" allow a level update; null or any other string returns
     * false.
     */
    public static boolean shouldUpdateLevelForAction(final String action) {
        return  "1".equals(action) || /* action from proc:zone set 100% */
            "30".equals(action);
    }

    static boolean isCCTInBounds(final Context context, final int cct) {
        return cct >= context.getResources().getInteger(R.integer.seek_bar_cct_level_min)
                && cct <= context.getResources().getInteger(R.integer.seek_bar_cct_level_max);
    }

    public static boolean isLevelAtLowerBound(final int level) {
        return level <= 0;
    }

    static boolean isLevelAtUpperBound(final int level) {
        return level >= 100;
    }

    static boolean isLevelInBounds(final int level) {
        return level >= 0 && level <= 100;
    }

    /**
     * Both ends count as closed: 0 and 100 return false, and 1 through 99 return true.
     */
    public static boolean isTiltOpen(final int tiltLevel) {
        return tiltLevel > 0 && tiltLevel < 100;
    }
}
