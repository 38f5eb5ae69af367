/*
 * Copies three key files from the bundled assets into internal storage and records each copy's
 * absolute path in private shared preferences, because their consumers need a file path rather
 * than an asset stream. One lazily created instance is shared.
 */
package com.dradalor.lutronconnect.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradalor.lutronconnect.common.AppLog;

import java.io.File;
import java.io.IOException;

/**
 * Manager that handles transferring assets to the internal storage directory for those files
 * that require us to provide a file path.
 */
public class AssetManager {

    private static final String TAG = "AssetManager";
    private static AssetManager instance;

    private AssetManager() {

    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static AssetManager getInstance() {
        if (instance == null) {
            instance = new AssetManager();
        }
        return instance;
    }

    public void copyLocalConnectionAssets(Context context) {
        // Edits collect in this editor and are written only by the apply call at the end.
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE).edit();
        try {
            AppLog.i(TAG, "going to copy assets");
            File publicKey = FileUtils.copyFileToInternalDirectory(context, context.getResources().getAssets().open("id_rsa.pub"), "id_rsa.pub");
            prefs.putString("sftp_public_key_path", publicKey.getAbsolutePath());

            File privateKey = FileUtils.copyFileToInternalDirectory(context, context.getResources().getAssets().open("id_rsa"), "id_rsa");
            prefs.putString("sftp_private_key_path", privateKey.getAbsolutePath());

            File privateSSHKEY = FileUtils.copyFileToInternalDirectory(context, context.getResources().getAssets().open("ssh_demo_key"), "ssh_demo_key");
            prefs.putString("ssh_private_key_path", privateSSHKEY.getAbsolutePath());

            // This value is stored together with the paths, so it is written only when all three
            // copies succeed.
            prefs.putInt("copied_files_app_rev", 1);
            prefs.apply();
            AppLog.i(TAG, "all assets copied!");
        } catch (IOException e) {
            // Any failed open or copy stops the sequence, and none of the pending preference edits
            // are applied.
            AppLog.e(TAG, "issue copying assets", e);
        }
    }
}
