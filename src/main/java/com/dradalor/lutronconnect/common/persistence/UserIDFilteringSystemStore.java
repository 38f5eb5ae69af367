/*
 * Reads and writes rows of the system table through the shared DbHelper database, scoping reads by
 * the user ID given at construction, while writes locate rows by system ID alone. Reads go through
 * DbHelper's user-associated queries, and getSystemCount binds that user ID against sys_user_id.
 * The default system's ID lives in shared preferences under one key: setDefaultSystem writes it
 * and getDefaultSystem reads it back through the same filtered getSystem. updateSystem and
 * saveNewSystem also pass the system's remote credentials to DbHelper, and updateSystem rewrites
 * the favorite-zone rows.
 */
package com.dradalor.lutronconnect.common.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DbHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.List;

//
// An interface to the system table of the database. The system table
// contains a list of all the processors/repeaters/etc.
//
// Systems are filtered by the associated user ID.
//
public class UserIDFilteringSystemStore implements ISystemStore {
    private Context mContext;
    /**
     * Held for the life of the store and passed to every read; the update and delete statements
     * below do not use it.
     */
    private String mUserIDToFilerOn;

    public UserIDFilteringSystemStore(Context context, String userIDToFilerOn) {
        mContext = context;
        mUserIDToFilerOn = userIDToFilerOn;
    }

    /**
     * Returns whatever DbHelper finds for this ID among the filter user's systems;
     * getDefaultSystem treats a null result as no default system loaded.
     */
    @Override
    public synchronized ProcessorSystem getSystem(int systemId) {
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        return DbHelper.getUserAssociatedSystem(db, systemId, mUserIDToFilerOn);
    }

    @Override
    public synchronized List<ProcessorSystem> getSystems() {
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        return DbHelper.getUserAssociatedSystems(db, mUserIDToFilerOn);
    }

    /**
     * Counts by selecting the matching rows and reading the cursor's row count; try-with-resources
     * closes the cursor after the count is taken, even though the return sits inside the block.
     */
    @Override
    public synchronized int getSystemCount() {
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String selectQuery = "select * from system where sys_user_id=?";

        try (Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(mUserIDToFilerOn) })) {
            return cursor.getCount();
        }
    }

    // This method returns a ProcessorSystem object for the default view
    @Override
    public synchronized ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
        // -1 is the fallback when no default was ever stored, and setDefaultSystem(null) stores
        // the same -1; getSystem is then called with that ID, and a null result becomes
        // SystemNotLoadedException.
        int defaultSystemId = GeneralHelper.getDradalorSharedPreferences(mContext).getInt("com.dradalor.lutronhome.systemmanager.defaultsystem", -1);
        ProcessorSystem system = this.getSystem(defaultSystemId);
        if (system == null)
            throw new SystemNotLoadedException();
        return system;
    }

    // This method updates the default system stored in shared preferences
    @Override
    public synchronized void setDefaultSystem(ProcessorSystem system) {
        // A null system clears the default by storing -1; apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        if (system == null)
            GeneralHelper.getDradalorSharedPreferences(mContext).edit().putInt("com.dradalor.lutronhome.systemmanager.defaultsystem", -1).apply();
        else
            GeneralHelper.getDradalorSharedPreferences(mContext).edit().putInt("com.dradalor.lutronhome.systemmanager.defaultsystem", system.getID()).apply();
    }

    /**
     * Overwrites the row whose sys_id equals the system's ID, rewrites favorite zones, and saves
     * the remote credentials last in every case.
     */
    @Override
    public synchronized void updateSystem(ProcessorSystem system) {
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        // Updates system row
        db.update("system", DbHelper.getValuesForSystem(system), "sys_id=" + system.getID(), null);

        // Updates fav zone rows
        if (system.getFavoriteZones() != null) {
            // Favorites are replaced wholesale only when the list is non-null: a null list leaves
            // the stored rows untouched, while an empty list deletes them all and inserts none.
            db.delete("favzone", "favzone_system=" + system.getID(), null);
            for (DradalorDomainObject item : system.getFavoriteZones()) {
                ContentValues values = new ContentValues();
                values.put("favzone_path", item.getFullPath());
                // The object type is stored as its enum ordinal, so reordering that enum's
                // constants changes the number written for the same type.
                values.put("favzone_type", item.getObjectType().ordinal());
                values.put("favzone_system", system.getID());
                db.insert("favzone", null, values);
            }
        }

        DbHelper.saveRemoteCredentials(db, system.getID(), system.getMqttCredentials());
    }

    @Override
    public synchronized void saveNewSystem(ProcessorSystem system) {
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        // Inserts new system row
        int newSysId = (int)db.insert("system", null, DbHelper.getValuesForSystem(system));
        // insert returns -1 when the row could not be added; only on success is the new row ID
        // written back into the passed object, so later updates and the credential save target
        // that row.
        if (newSysId != -1) {
            system.setID(newSysId);
            // Stores the system's remote credentials
            DbHelper.saveRemoteCredentials(db, system.getID(), system.getMqttCredentials());
        }
    }

    /**
     * Like the other single-setting updates below, this writes one column for the row matching the
     * system's ID and discards the count of affected rows.
     */
    @Override
    public synchronized void updateSystemName(ProcessorSystem system) {
        ContentValues values = new ContentValues();
        values.put("sys_name", system.getName());
        DbHelper.getInstance().getWritableDatabase().update("system", values, "sys_id=" + system.getID(), null);
    }

    @Override
    public synchronized void updatePhotoPath(ProcessorSystem system) {
        ContentValues values = new ContentValues();
        values.put("image_path", system.getSystemImagePath());
        DbHelper.getInstance().getWritableDatabase().update("system", values, "sys_id=" + system.getID(), null);
    }

    @Override
    public synchronized void updateSystemHidePhotoSetting(ProcessorSystem system) {
        ContentValues values = new ContentValues();
        // The flag is stored as 1 for true and 0 for false.
        values.put("sys_hide_img", system.isHiddenSystemImage() ? 1 : 0);
        DbHelper.getInstance().getWritableDatabase().update("system", values, "sys_id=" + system.getID(), null);
    }
    @Override
    public synchronized void updateSystemShowEnergySectionSetting(ProcessorSystem system) {
        ContentValues values = new ContentValues();
        values.put("sys_show_energy_section", system.shouldShowEnergySection() ? 1 : 0);
        DbHelper.getInstance().getWritableDatabase().update("system", values, "sys_id=" + system.getID(), null);
    }

    @Override
    public synchronized void updateUIOrganizationSettings(ProcessorSystem system) {
        ContentValues values = new ContentValues();
        // These flags are put as Booleans rather than explicit 1/0, and the theme and accent color
        // below are stored by enum name().
        values.put("sys_device_list_flat", system.isDeviceListFlat());
        values.put("sys_sort_devices_alphabetically", system.isSortDevicesAlphabetically());
        values.put("sys_sort_events_time", system.isSortEventsByTime());
        values.put("sys_home_status_orientation_vertical", system.isHomeStatusOrientationVertical());
        values.put("sys_theme", system.getTheme().name());
        values.put("sys_theme_accent_color", system.getThemeAccentColor().name());

        DbHelper.getInstance().getWritableDatabase().update("system", values, "sys_id=" + system.getID(), null);
    }

    /**
     * Removes the system row, then the favzone, zone and button rows keyed to the same ID, as four
     * separate statements in that order.
     */
    @Override
    public synchronized void deleteSystem(ProcessorSystem system) {
        final int systemId = system.getID();

        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        db.delete("system", "sys_id=" + systemId, null);
        db.delete("favzone", "favzone_system=" + systemId, null);
        db.delete("zone", "track_system=" + systemId, null);
        db.delete("button", "track_system=" + systemId, null);
    }

    /**
     * Returns true only when at least one row matched, so false means no stored system had this
     * ID.
     */
    @Override
    public synchronized boolean updateSystemURL(ProcessorSystem system) {
        ContentValues values = new ContentValues();
        values.put("sys_address", system.getUrl());
        int result = DbHelper.getInstance().getWritableDatabase().update("system", values, "sys_id=" + system.getID(), null);
        return result > 0;
    }

    /**
     * Detaches the system from its user by nulling sys_user_id; only if a row changed does it ask
     * DbHelper to clear the credentials, returning that call's result. Afterward getSystemCount no
     * longer counts the row for this store's user.
     */
    @Override
    public boolean clearSystemRemoteCredentials(ProcessorSystem system) {
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.putNull("sys_user_id");

        int result = db.update("system", values, "sys_id=" + system.getID(), null);
        if (result > 0) {
            //the user id was cleared, now clear the rest of the credentials out
            return DbHelper.clearRemoteCredentialsOfSystem(db, system.getID());
        } else {
            return false;
        }
    }

    @Override
    public synchronized void updateHomeScreenCollapsed(ProcessorSystem system) {
        ContentValues values = new ContentValues();
        values.put("sys_home_screen_collapsed", system.isHomeScreenCollapsed());

        DbHelper.getInstance().getWritableDatabase().update("system", values, "sys_id=" + system.getID(), null);
    }

    @Override
    public synchronized void updateSystemLogToken(ProcessorSystem system) {
        ContentValues values = new ContentValues();
        values.put("sys_logs_token", system.getLogsToken());
        values.put("sys_logs_token_timestamp", system.getLogsTokenTimestamp());
        DbHelper.getInstance().getWritableDatabase().update("system", values, "sys_id=" + system.getID(), null);
    }

    /**
     * Stamps the default system with the token and the current time, or 0 when the token is null,
     * then persists both through updateSystemLogToken; with no default system it only logs an
     * error.
     */
    @Override
    public synchronized void updateDefaultSystemToken(String newToken) {
        try {
            ProcessorSystem defaultSystem = getDefaultSystem();
            defaultSystem.setLogsToken(newToken);
            defaultSystem.setLogsTokenTimestamp((newToken != null) ? System.currentTimeMillis() : 0L);
            updateSystemLogToken(defaultSystem);
        } catch (SystemNotLoadedException e) {
            AppLog.e("Tried setting default system token, but no default loaded.");
        }
    }
}
