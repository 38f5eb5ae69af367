/*
 * Returns the app-specific external files directory from getExternalFilesDir(null), which can be
 * null when shared storage is unavailable.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

import java.io.File;

class ExternalStorageDirectoryForFroyoAndUp {
    private ExternalStorageDirectoryForFroyoAndUp() { }

    static File getExternalStorageDirectoryForFroyoAndUp(Context context) {
        return context.getExternalFilesDir(null);
    }
}
