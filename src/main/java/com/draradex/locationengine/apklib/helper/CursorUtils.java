/*
 * Converts between nullable boxed values and SQLite columns. The read methods return null when a
 * cursor column holds SQL NULL and the column value otherwise, and the bind methods bind SQL NULL
 * for a null argument instead of a value.
 */
package com.draradex.locationengine.apklib.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public final class CursorUtils {
    /**
     * Checking isNull first keeps a stored NULL apart from a stored 0.0, which getDouble alone
     * could not tell apart.
     */
    public static Double readDouble(Cursor cursor, int offset) {
        return !cursor.isNull(offset) ? cursor.getDouble(offset) : null;
    }

    public static void bindDouble(SQLiteStatement statement, int offset, Double value) {
        if (value != null) {
            statement.bindDouble(offset, value);
        } else {
            statement.bindNull(offset);
        }
    }

    public static void bindInteger(SQLiteStatement statement, int offset, Integer value) {
        if (value != null) {
            statement.bindLong(offset, value);
        } else {
            statement.bindNull(offset);
        }
    }

    public static void bindLong(SQLiteStatement statement, int offset, Long value) {
        if (value != null) {
            statement.bindLong(offset, value);
        } else {
            statement.bindNull(offset);
        }
    }

    /**
     * Empty or whitespace-only text is also bound as NULL, so "  " is stored as NULL, while
     * non-blank text is bound untrimmed, so " a " stays " a ".
     */
    public static void bindString(SQLiteStatement statement, int offset, String value) {
        if (value != null && value.trim().length() > 0) {
            statement.bindString(offset, value);
        } else {
            statement.bindNull(offset);
        }
    }

    public static Integer readInteger(Cursor cursor, int offset) {
        return !cursor.isNull(offset) ? cursor.getInt(offset) : null;
    }

    public static Long readLong(Cursor cursor, int offset) {
        return !cursor.isNull(offset) ? cursor.getLong(offset) : null;
    }

    public static String readString(Cursor cursor, int offset) {
        return !cursor.isNull(offset) ? cursor.getString(offset) : null;
    }
}
