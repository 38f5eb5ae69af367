package com.dradalor.lutronconnect.common.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DbHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.Collections;
import java.util.List;

/**
 * ISystemStore used when demo mode is enabled.
 **/

public class DemoSystemStore implements ISystemStore {

    /**
     * Application context
     **/
    private Context mContext;

    /**
     * IDs of applicable systems.
     **/
    private List<Integer> mIDs;

    /**
     * @param context Application context
     * @param systemsIDs List of systems to fetch. Expects either systems for hardware demo mode or ra2 hardware demo mode.
     *
     * Creates an ISystemStore that is functional when Demo mode is active.  Offers access to persisted systems, just as a real store would.
     */
    public DemoSystemStore(Context context, List<Integer> systemsIDs) {
        mContext = context;
        mIDs = systemsIDs;
    }

    /**
     * Fetch system with the given `systemId`.
     * Demo mode: only if the systemID is one of the demo system IDs.
     *
     * @param systemId the system ID to fetch, as read from column 'sys_id' in 'system'
     *
     */
    @Override
    public synchronized ProcessorSystem getSystem(int systemId) {
        // Every read returns nothing when demo mode is off, even for IDs that are in the demo
        // list.
        if(!ApplicationPreferences.isDemoMode()) {
            return null;
        }

        // Only IDs in the demo list are fetched, so an ID from a real system returns null here.
        if(mIDs.contains(systemId)) {
            SQLiteDatabase database = DbHelper.getInstance().getReadableDatabase();
            return DbHelper.getSystem(database, systemId);
        }

        return null;
    }

    /**
     * Retrieve all available systems.
     * demo mode: All systems used for demo.
     */
    @Override
    public synchronized List<ProcessorSystem> getSystems() {
        if(!ApplicationPreferences.isDemoMode()) {
            return Collections.emptyList();
        }
        SQLiteDatabase database = DbHelper.getInstance().getReadableDatabase();
        return DbHelper.getSystems(database, mIDs);
    }

    /**
     * Returns the number of systems.
     * demo mode : Number of stored systems whose IDs are in `mIDs`
     *
     * @return number of systems.
     */
    @Override
    public synchronized int getSystemCount() {
        if(!ApplicationPreferences.isDemoMode()) {
            return 0;
        }

        // The IDs are joined into the IN clause; with an empty list this becomes "in ()".
        String string = "select * from system where sys_id in (" + TextUtils.join(",",mIDs) + ")";

        SQLiteDatabase database = DbHelper.getInstance().getReadableDatabase();

        // try-with-resources closes the cursor even when getCount throws.
        try (Cursor cursor = database.rawQuery(string, null);){
            int count =  cursor.getCount();
            return count;
        }

    }

    /**
     * Retrieves the default system.
     * demo mode: The system saved in preferences is returned
     *
     * @throws SystemNotLoadedException
     */
    @Override
    public synchronized ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
        if(!ApplicationPreferences.isDemoMode()) {
            throw new SystemNotLoadedException();
        }
        else if(mIDs.isEmpty()) {
            throw new SystemNotLoadedException();
        }

        // -1 marks "no default"; it matches no demo ID, so getSystem returns null and the
        // exception below is thrown.
        int i = GeneralHelper.getDradalorSharedPreferences(mContext)
                .getInt("com.dradalor.lutronhome.systemmanager.defaultsystem", -1);
        ProcessorSystem system = getSystem(i);

        if(system == null) {
            throw new SystemNotLoadedException();
        }

        return system;
    }

    /**
     * Sets the default system persisted locally.
     * demo mode: Sets demo mode to true in application preferences if the system ID passed as parameter exists in mIDs list else sets to false with default system set to -1.
     *
     * @param systemInfo
     */
    @Override
    public synchronized void setDefaultSystem(ProcessorSystem systemInfo) {
        // Choosing null or a system outside the demo list also switches demo mode off and clears
        // the stored default to -1.
        if(systemInfo == null || !mIDs.contains(systemInfo.getID())){
            ApplicationPreferences.setDemoMode(false);
            SharedPreferences.Editor editor = GeneralHelper.getDradalorSharedPreferences(mContext).edit();
            editor.putInt("com.dradalor.lutronhome.systemmanager.defaultsystem", -1).apply();
        }
        else{
            ApplicationPreferences.setDemoMode(true);
            SharedPreferences.Editor editor = GeneralHelper.getDradalorSharedPreferences(mContext).edit();
            editor.putInt("com.dradalor.lutronhome.systemmanager.defaultsystem", systemInfo.getID()).apply();
        }
    }

    /**
     * Update all given systems data. (Does not update the default system, that is done via calls to setDefaultSystem)
     * demo mode: All the values of the systems in the demo mode are replaced with the updated value
     *
     * @param systemInfo   The system to save.
     */
    @Override
    public synchronized void updateSystem(ProcessorSystem systemInfo) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        db.update("system", DbHelper.getValuesForSystem(systemInfo),
                "sys_id=" + systemInfo.getID(), null);

        // Null favorites leave the stored ones as they are; a non-null list, even an empty one,
        // replaces them all.
        if(systemInfo.getFavoriteZones() != null) {
            db.delete("favzone", "favzone_system=" + systemInfo.getID(), null);

            List<DradalorDomainObject> favorites = systemInfo.getFavoriteZones();
            for(DradalorDomainObject zone : favorites) {
                ContentValues cv = new ContentValues();
                cv.put("favzone_path", zone.getFullPath());
                // Type is stored by enum ordinal, so reordering that enum changes what existing
                // rows mean.
                cv.put("favzone_type", zone.getObjectType().ordinal());
                cv.put("favzone_system", systemInfo.getID());
                db.insert("favzone", null, cv);
            }
        }
    }

    /**@param newSystem  The new system to save
     *
     **/
    @Override
    public synchronized void saveNewSystem(ProcessorSystem newSystem){
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // insert returns -1 on failure; the ID is assigned only on success.
        int id = (int) db.insert("system", null, DbHelper.getValuesForSystem(newSystem));
        if(id != -1) {
            newSystem.setID(id);
        }
    }

    /**
     * Update the system name of a system.
     * demo mode: The system name of the system is replaced with the updated value
     *
     * @param systemInfo
     */
    @Override
    public synchronized void updateSystemName(ProcessorSystem systemInfo) {
        ContentValues cv = new ContentValues();
        cv.put("sys_name", systemInfo.getName());
        SQLiteDatabase database = DbHelper.getInstance().getWritableDatabase();
        database.update("system", cv, "sys_id=" + systemInfo.getID(), null);
    }

    /**
     * Update the system photo path of a system.
     * demo mode: The system photo path of the system is replaced with the updated value
     *
     * @param systemInfo
     */
    @Override
    public synchronized void updatePhotoPath(ProcessorSystem systemInfo){
        ContentValues values = new ContentValues();
        values.put("image_path", systemInfo.getSystemImagePath());
        SQLiteDatabase database = DbHelper.getInstance().getWritableDatabase();
        database.update("system", values, "sys_id=" + systemInfo.getID(), null);
    }

    /**
     * Update the hidePhoto setting of a system.
     * demo mode: The hide system photo setting of the system is replaced with the updated value
     *
     * @param systemInfo
     */
    @Override
    public synchronized void updateSystemHidePhotoSetting(ProcessorSystem systemInfo){
        ContentValues values = new ContentValues();
        values.put("sys_hide_img", systemInfo.isHiddenSystemImage() ? 1 : 0);
        SQLiteDatabase database = DbHelper.getInstance().getWritableDatabase();
        database.update("system", values, "sys_id=" + systemInfo.getID(), null);
    }

    /**
     * Update the showEnergySection setting of a system.
     * demo mode: The show energy section setting of the system is replaced with the updated value
     *
     * @param systemInfo
     */
    @Override
    public synchronized void updateSystemShowEnergySectionSetting(ProcessorSystem systemInfo){
        ContentValues values = new ContentValues();
        values.put("sys_show_energy_section", systemInfo.shouldShowEnergySection() ? 1 : 0);
        SQLiteDatabase database = DbHelper.getInstance().getWritableDatabase();
        database.update("system", values, "sys_id=" + systemInfo.getID(), null);
    }

    /**
     * Update the UI organization settings (device list, sorting, orientation and theme) of a system.
     * demo mode: The UI organization settings of the system are replaced with the updated values
     *
     * @param systemInfo
     */
    @Override
    public synchronized void updateUIOrganizationSettings(ProcessorSystem systemInfo) {
        ContentValues values = new ContentValues();
        values.put("sys_device_list_flat", systemInfo.isDeviceListFlat());
        values.put("sys_sort_devices_alphabetically", systemInfo.isSortDevicesAlphabetically());
        values.put("sys_sort_events_time", systemInfo.isSortEventsByTime());
        values.put("sys_home_status_orientation_vertical", systemInfo.isHomeStatusOrientationVertical());
        values.put("sys_theme", systemInfo.getTheme().name());
        values.put("sys_theme_accent_color", systemInfo.getThemeAccentColor().name());
        SQLiteDatabase database = DbHelper.getInstance().getWritableDatabase();
        database.update("system", values, "sys_id=" + systemInfo.getID(), null);
    }

    /**
     * Remove the system.
     * demo mode: The system definition and its favorites, zones and buttons are removed from the database
     *
     * @param systemInfo
     */
    @Override
    public synchronized void deleteSystem(ProcessorSystem systemInfo) {
        int systemId = systemInfo.getID();

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

        // Favorites, zones and buttons are removed by system ID too, so no rows are left pointing
        // at the deleted system.
        db.delete("system", "sys_id=" + systemId,
                null);

        db.delete("favzone", "favzone_system=" + systemId, null);

        db.delete("zone", "track_system=" + systemId, null);

        db.delete("button", "track_system=" + systemId, null);
    }

    /**
     * Update the URL of a system.
     * demo mode: The system address of the system is replaced with the updated value
     *
     * @param systemInfo
     */
    @Override
    public synchronized boolean updateSystemURL(ProcessorSystem systemInfo) {
        ContentValues cv = new ContentValues();
        cv.put("sys_address", systemInfo.getUrl());
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        int rowsEdited = db.update("system", cv, "sys_id=" + systemInfo.getID(), null);

        // Reports false when no row has that ID.
        return (rowsEdited > 0 ? true : false);
    }

    /**
     * Clear the remote credentials of a system.
     * demo mode: The system remote user id and remote credentials of the system are cleared
     *
     * @param systemInfo
     */
    @Override
    public synchronized boolean clearSystemRemoteCredentials(ProcessorSystem systemInfo) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.putNull("sys_user_id");

        int updated = db.update("system", cv, "sys_id=" + systemInfo.getID(), null);

        // Stored credentials are cleared only after the user ID column was actually updated, so a
        // missing system returns false without touching them.
        boolean success = (updated > 0);
        if (success) {
            success = DbHelper.clearRemoteCredentialsOfSystem(db, systemInfo.getID());
        }

        return success;
    }

    /**
     * Update the collapse state of a system home screen.
     * demo mode: The colllapsed state of the system is replaced with the updated value
     */
    @Override
    public synchronized void updateHomeScreenCollapsed(ProcessorSystem systemInfo) {
        ContentValues cv = new ContentValues();
        cv.put("sys_home_screen_collapsed", systemInfo.isHomeScreenCollapsed());
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        db.update("system", cv, "sys_id=" + systemInfo.getID(),
                null);
    }

    /**
     * Update the LogToken value .
     * demo mode: The Logtoken of the system is replaced with the updated value
     */
    @Override
    public synchronized void updateSystemLogToken(ProcessorSystem systemInfo) {
        ContentValues cv = new ContentValues();
        cv.put("sys_logs_token", systemInfo.getLogsToken());
        cv.put("sys_logs_token_timestamp", systemInfo.getLogsTokenTimestamp());
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        db.update("system", cv, "sys_id=" + systemInfo.getID(), null);
    }

    /**
     * Update the default system with the give token value
     * demo mode: The log token and its timestamp of the default system are replaced with the updated value
     */
    @Override
    public synchronized void updateDefaultSystemToken(String logToken) {
        try {
            // Goes through getDefaultSystem, so when demo mode is off or there is no default this
            // only logs and writes nothing.
            ProcessorSystem system = getDefaultSystem();
            system.setLogsToken(logToken);
            // A null token also resets the timestamp to 0; a real token is stamped with the
            // current time in milliseconds.
            system.setLogsTokenTimestamp(logToken != null ? System.currentTimeMillis() : 0L);
            updateSystemLogToken(system);
        } catch (SystemNotLoadedException e) {
            AppLog.e("Tried setting default system token, but no default loaded.");
        }
    }
}
