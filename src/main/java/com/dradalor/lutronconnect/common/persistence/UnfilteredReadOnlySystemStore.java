package com.dradalor.lutronconnect.common.persistence;

import android.content.Context;
import android.database.Cursor;

import com.dradalor.lutronconnect.common.DbHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.List;

//
// An interface to the system table of the database. The system table
// contains a list of all the processors/repeaters/etc.
//
// This is a read only shim: all write operations are no-ops.
//
public class UnfilteredReadOnlySystemStore implements ISystemStore {

    /**
     * Only read, and never written, by getDefaultSystem, where it locates the shared preferences
     * holding the default system id.
     */
    private Context mContext;
    public UnfilteredReadOnlySystemStore(Context context) {
        mContext = context;
    }

    @Override
    public synchronized ProcessorSystem getSystem(int systemId) {
        // Returns a system whatever user it belongs to; the user-filtered store uses a different
        // lookup.
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        return DbHelper.getSystem(db, systemId);
    }

    @Override
    public synchronized List<ProcessorSystem> getSystems() {
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        return DbHelper.getAllSystems(db);
    }

    @Override
    public synchronized int getSystemCount() {
        android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
        String selectQuery = "select * from system";

        // The whole table is read only to count rows, and no user filter applies, so systems of
        // every user are counted.
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            return cursor.getCount();
        }
    }

    // This method returns a ProcessorSystem object for the default view
    @Override
    public ProcessorSystem getDefaultSystem() throws SystemNotLoadedException {
        // A stored id of -1 or a missing key both look up a system with id -1, which is expected
        // to come back null and so raise SystemNotLoadedException.
        int defaultSystemId = GeneralHelper.getDradalorSharedPreferences(mContext).getInt("com.dradalor.lutronhome.systemmanager.defaultsystem", -1);
        ProcessorSystem system = this.getSystem(defaultSystemId);
        if (system == null)
            throw new SystemNotLoadedException();
        return system;
    }

    @Override
    public synchronized void updateSystem(ProcessorSystem system){}

    @Override
    public synchronized void saveNewSystem(ProcessorSystem system) {}

    //this is for user systems, should not be callable on unfiltered system store
    @Override
    public synchronized void updateSystemName(ProcessorSystem system) {}

    @Override
    public synchronized void updatePhotoPath(ProcessorSystem system) {}

    @Override
    public synchronized void updateSystemHidePhotoSetting(ProcessorSystem system) {}

    //this is for user systems, should not be callable on unfiltered system store
    @Override
    public synchronized void updateSystemShowEnergySectionSetting(ProcessorSystem system) {}

    //this is for user systems, should not be callable on unfiltered system store
    @Override
    public synchronized void updateUIOrganizationSettings(ProcessorSystem system) {}

    @Override
    public synchronized void deleteSystem(ProcessorSystem system) {}

    /**
     * Each write method below keeps the interface but leaves the database and preferences
     * untouched.
     */
    @Override
    public synchronized boolean updateSystemURL(ProcessorSystem system) {
        // Reports failure rather than success, so callers see that no URL was stored.
        return false;
    }

    //prevent clearing the remote credentials here
    @Override
    public synchronized boolean clearSystemRemoteCredentials(ProcessorSystem system) {return false;}

    @Override
    public synchronized void updateHomeScreenCollapsed(ProcessorSystem system) {}

    @Override
    public synchronized void updateSystemLogToken(ProcessorSystem system) {}

    //we do not want to allow this for the local system store
    @Override
    public synchronized void updateDefaultSystemToken(String newToken) {}

    /**
     * A no-op like the writes below, so the default-system preference can only be changed through
     * another store.
     */
    @Override
    public void setDefaultSystem(ProcessorSystem system) {}
}
