package com.dradalor.lutronconnect.dao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoMaster;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.migration.UpgradableDbOpenHelper;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Manages the database for a particular system. Keeps a count of open
 * requests so the database stays open until the last one is closed.
 * All access to DAOs checks with a helper for the current DaoSession.
 * <ol>
 * <ul>Create databases by instantiate one of these with a filename</ul>
 * <ul>Open the databases by calling {@link #openDatabase(Context)}</ul>
 * <ul>Access the databases through {@link #getSession()}</ul>
 * <ul>Close the databases by calling {@link #closeDatabase()}</ul>
 * </ol>
 */
class DaoSessionHelper {

    private final String LOGGER_TAG = DaoSessionHelper.class.getSimpleName();

    private static final String DB_TEMP_JOURNAL = "-journal";

    private final String mDbName;

    private SQLiteDatabase mDatabase            = null;

    private DaoSession  mDaoSession             = null;

    private int         mDBInstanceCount        = 0;

    private boolean     mOpenFromApp            = false;

    /**
     * @param dbName the name for the database to open
     */
    DaoSessionHelper(String dbName) {
        this.mDbName = dbName;
    }

    /**
     * Opens the database specified by {@link #mDbName} and creates the
     * {@link #mDaoSession} variable which can then be accessed until the
     * database is closed
     *
     * @param appContext the app context used to create the database
     */
    private void createDaoSession(Context appContext) {
        SQLiteDatabase db = this.getDatabase(appContext, this.mDbName);
        DaoMaster daoMaster = new DaoMaster(db);
        this.mDaoSession = daoMaster.newSession();
    }

    public void setTestDatabase(SQLiteDatabase testDb) {
        this.mDatabase = testDb;
    }

    /**
     * Closes the database and session
     *
     * @return <b>true</b> if the DB was closed, <b>false</b> if DB was kept open due to dbInstanceCount > 1
     */
    public boolean closeDatabase() {
        // Every close consumes one open; the database is released only when the count reaches
        // zero.
        synchronized(this) {
        	this.mDBInstanceCount--;
        	AppLog.i(LOGGER_TAG, "closing Database" + " with mDBInstanceCount " + mDBInstanceCount);
            // Using <= rather than == makes an extra close harmless; the count is reset to 0 below
            // and never goes negative.
            if (this.mDBInstanceCount <= 0) {
            	if (this.mDatabase != null && this.mDatabase.isOpen()) {
					this.mDatabase.close();
					// mDaoSession is not null-checked, so a database injected through
					// setTestDatabase without an open would fail here.
					this.mDaoSession.clear();
					this.mOpenFromApp = false;
					AppLog.i(LOGGER_TAG, "Database closed");
				} else {
					AppLog.i(LOGGER_TAG, "Database already closed");
				}
            	
            	// The references are cleared even when the database was already closed, so the
            	// next open builds a fresh session.
            	this.mDatabase	   = null;
            	this.mDaoSession   = null;
            	this.mDBInstanceCount = 0;
            	return true;
            }
            return false;
        }
    }

    /**
     * Deletes the database
     */
    public boolean deleteDatabase(Context appContext) {
        // Forces one close step first; if other openers remain, the count only drops and the file
        // is deleted while still open.
        this.closeDatabase();
        
        // Lower-cased to match the file name getDatabase actually creates.
        boolean ret = appContext.deleteDatabase(mDbName.toLowerCase(Locale.ENGLISH));
       
        return ret;
    }

    /**
     * Opens a writable database file for use of the Dao
     *
     * @param context the application context
     * @return a writable database or null if it could not be opened
     */
    private SQLiteDatabase getDatabase(Context context, String dbName) {
        // Reuses the cached connection, including one set by setTestDatabase, instead of reopening
        // the file.
        if (mDatabase == null) {
            // An empty name leaves mDatabase null, and DaoMaster is then built on a null database.
            if (!StringUtils.isEmpty(dbName)) {

                // Names are lower-cased with a fixed locale so the file name does not depend on
                // the device language, for example "Home_AB12" becomes "home_ab12".
                String finalDbName = dbName.toLowerCase(Locale.ENGLISH);

                // Must run before the open helper touches the file, because a renamed file would
                // otherwise be shadowed by a new empty database.
                manageExistingDatabase(context, finalDbName);
                AppLog.i(LOGGER_TAG, "Database finally being Used " + finalDbName);

                UpgradableDbOpenHelper db = new UpgradableDbOpenHelper(context, finalDbName,
                        null);
                mDatabase = db.getWritableDatabase();
            }
        }
        return mDatabase;
    }

    /**
     * Sets up the DaoSession for this helper.
     * Use {@link #getSession()} to retrieve the DaoSession for database work.
     * Use {@link #closeDatabase()} to close the DaoSession.
     *
     * @param context the application context used to open the session
     */
    public void openDatabase(Context context) {
        synchronized(this) {
            // Later openers share the existing session and only raise the count; the first one
            // creates it.
            if (mDBInstanceCount > 0) {
                mDBInstanceCount++;
                AppLog.i(LOGGER_TAG, "DB returned" + " with mDBInstanceCount " + mDBInstanceCount);
            } else {
                this.createDaoSession(context);
                mDBInstanceCount++;
                AppLog.i(LOGGER_TAG, "DB initiated" + " with mDBInstanceCount " + mDBInstanceCount);
            }
        }
    }
    
    /**
     * Sets up the DbSession and increments the DbSession count for this helper.
     * Use {@link #getSession()} to retrieve the DaoSession for database work.
     * Use {@link #closeDbFromApp()} to close the DaoSession.
     *
     * @param context the application context used to open the session
     */
    public void openDbFromApp(Context context) {
        synchronized(this) {
            // The app side holds at most one count, however many times it calls this, so one
            // closeDbFromApp balances it.
            if (!mOpenFromApp) {
                mOpenFromApp = true;
                this.openDatabase(context);
                
                AppLog.i(LOGGER_TAG, "DB opened from app ");
            } else {
                AppLog.i(LOGGER_TAG, "DB was already opened from app");
            }
        }
    }
    
    /**
     * Closes the database and session. This function will close the database only if DB was opened from app.
     *
     * @return <b>true</b> if the DB was closed, <b>false</b> if DB was kept open due to dbInstanceCount > 1
     */
    public boolean closeDbFromApp() {
        synchronized(this) {
            boolean isClosed = false;
            if(mOpenFromApp) {
                isClosed = this.closeDatabase();

                // Cleared even when other openers kept the database open, so the app's single
                // count is never released twice.
                mOpenFromApp = false;
            }

            return isClosed;
        }
    }
    
    /**
     * Return the activeDaoSession for database work
     *
     * @return the initialized DaoSession or null if {@link #openDatabase(Context)} has not been called since the last {@link #closeDatabase()}
     */
    public DaoSession getSession() {
        return this.mDaoSession;
    }

    /**
     * Renames an existing database file stored under the app name or under the
     * upper-case database name to the given name, replacing any file already
     * using that name.
     */
    private void manageExistingDatabase(Context context, String dbName) {

        AppLog.i(LOGGER_TAG, "Managing Existing database " + dbName);

        String appName = context.getString(R.string.app_name);

        File appNameDbFile   = context.getDatabasePath(appName);

        String dbNameUpperCase = dbName.toUpperCase(Locale.ENGLISH);

        File dbNameUpperCaseDbFile = context.getDatabasePath(dbNameUpperCase);

        String dbFilePath   = null;
        File dbFile         = null;
        File dbJournalFile  = null;

        if (appNameDbFile.exists()) {
            // String replace acts on the whole absolute path, so every occurrence of the app name
            // in it is replaced, including directory names.
            dbFilePath      = appNameDbFile.getAbsolutePath().replace(appName, dbName);
            dbFile          = new File(dbFilePath);
            // An older file named after the app takes priority over the upper-case name; rename
            // results are not checked.
            appNameDbFile.renameTo(dbFile);
        } else if (dbNameUpperCaseDbFile.exists()) {            

            dbFilePath     = dbNameUpperCaseDbFile.getAbsolutePath().replace(dbNameUpperCase, dbName);
            dbFile         = new File(dbFilePath);

            // The upper-case copy replaces any lower-case file already present; its journal is
            // removed too so the replaced file's journal is not left behind.
            if (dbFile.exists()) {
                dbFile.delete();

                File dbFileJournalfile  = new File(dbFile.getPath() + DB_TEMP_JOURNAL);
                dbFileJournalfile.delete();

            }

            dbNameUpperCaseDbFile.renameTo(dbFile);
            // The rollback journal is moved together with the database so pending changes stay
            // paired with their file.
            dbJournalFile = new File(dbNameUpperCaseDbFile.getPath() + DB_TEMP_JOURNAL);

            dbJournalFile.renameTo(new File(dbFile.getPath()
                    + DB_TEMP_JOURNAL));
        }
    }
}
