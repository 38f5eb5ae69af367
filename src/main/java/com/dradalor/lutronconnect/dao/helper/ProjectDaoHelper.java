package com.dradalor.lutronconnect.dao.helper;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.DeviceStatusAlertDao;
import com.dradalor.lutronconnect.dao.helper.modeldao.FavoriteObjectDao;
import com.dradalor.lutronconnect.dao.helper.modeldao.SystemGeofenceDao;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.Project;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * Provides DaoSessions for each Project that has been opened.
 * <p/>
 * Singleton used by the application to create databases unique to each Project,
 * then keep a reference to those databases until they are closed. Adds a new
 * database only if it does not already exist, otherwise the existing one is
 * reused.
 * <p/>
 * Closing a unique System database closes the database and ends the session.
 * Whereas opening one that is already open reuses its existing session.
 * <p/>
 */
public final class ProjectDaoHelper {

    private static final String LOGGER_TAG          = "ProjectDaoHelper";

    /**
     * Keyed by the prefixed system name, such as "Home_" plus a MAC address; an entry exists only
     * while its helper has outstanding opens.
     */
    private static Map<String, DaoSessionHelper> mMapDaoSessionHelper	= null;

    private static final String DATABASE_PREFIX = "Home_";

    private static class SingletonHolder {
        private static final ProjectDaoHelper INSTANCE = new ProjectDaoHelper();
    }
 
    /**
     * @return the singleton instance
     */
    public static ProjectDaoHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ProjectDaoHelper() {
        // The static map is reset here; the holder idiom runs this constructor only once.
        mMapDaoSessionHelper   = new HashMap<String, DaoSessionHelper>();
    }

    /**
     * Attempts to close the database for the specified ProjectName.
     * <p>
     * Note: Regardless of the state of the database (open or closed) be sure to
     * end the session if it is no longer needed. One way to do this for objects
     * connected to a DAO is by calling:
     * {@code <MyDaoObject>.__setDaoSession(null);}
     *
     * @param dbName the name of the temporary database
     */
    private void closeSystemDatabase(String dbName) {
        synchronized(this) {
            if (hasDaoSessionForDB(dbName)) {
                // Only removed once the helper reports a full close, so entries with remaining
                // openers stay reachable.
                if(mMapDaoSessionHelper.get(dbName).closeDatabase()){
                	mMapDaoSessionHelper.remove(dbName);
                }
            }
        }
    }

    /**
     * Attempts to open the database specified by the systemName
     * If a database for the specified systemName already exists then
     * the existing database is opened again, otherwise
     * a new database is created and opened.
     *
     * @param systemName the name of the database to open or create
     * @throws DaoException if the database name is empty
     */
    private void openSystemDatabase(Context context, String systemName) throws DaoException {
        synchronized(this) {
            // getDefaultDBName returns "" when no default system is loaded, which ends up here as
            // DaoException.
            if (StringUtils.isEmpty(systemName)) {
                AppLog.i(LOGGER_TAG, "DB name should not be null");
                throw new DaoException("dbName is empty.");
            }

            DaoSessionHelper dbOperations = null;
            if (hasDaoSessionForDB(systemName)) {
                dbOperations = mMapDaoSessionHelper.get(systemName);
            } else {
                dbOperations = new DaoSessionHelper(systemName);
                mMapDaoSessionHelper.put(systemName, dbOperations);
            }

            // Each call adds one to the helper's count and must be matched by one closeDatabase
            // call.
            dbOperations.openDatabase(context);
        }
    }

    /**
     * Attempts to open the database for the default system.
     * If a database for the project already exists then
     * the existing database is opened again, otherwise
     * a new database is created and opened.
     *
     * @param appContext the application context used to open persistent storage
     * @throws DaoException if the database name is empty
     */
    public void openDatabase(Context appContext) throws DaoException {
        openSystemDatabase(appContext, getDefaultDBName());
    }

    /**
     * Attempts to open the database for the system with the given MAC address.
     * If a database for the project already exists then
     * the existing database is opened again, otherwise
     * a new database is created and opened.
     *
     * @param appContext the application context used to open persistent storage
     * @param macAddress used to find database to open for specified project
     * @throws DaoException if the database name is empty
     */
    public void openDatabase(Context appContext, String macAddress) throws DaoException {
        openSystemDatabase(appContext, getDBName(macAddress));
    }

    /**
     * Attempts to open the database for the default system.
     * This API should be called only by app classes.
     *
     * @param appContext the application context used to open persistent storage
     * @throws DaoException if the database name is empty
     */
    public void openDbFromApp(Context appContext) throws DaoException {
        openSystemDbFromApp(appContext, getDefaultDBName());
    }

    /**
     * Attempts to open the database for the system with the given MAC address.
     * This API should be called only by app classes.
     *
     * @param appContext the application context used to open persistent storage
     * @param macAddress used to find database to open for specified project
     * @throws DaoException if the database name is empty
     */
    public void openDbFromApp(Context appContext, String macAddress) throws DaoException {
        openSystemDbFromApp(appContext, getDBName(macAddress));
    }

    /**
     * Close the database for the default system. This API
     * should be called only by app classes.
     */
    public void closeDbFromApp() throws DaoException {
        closeSystemDbFromApp(getDefaultDBName());
    }

    /**
     * Close the database for the system with the given MAC address. This API
     * should be called only by app classes.
     *
     * @param macAddress used to find database to close for specified project
     */
    public void closeDbFromApp(String macAddress) throws DaoException {
        closeSystemDbFromApp(getDBName(macAddress));
    }

    /**
     * Attempts to close the database for the default system.
     */
    public void closeDatabase() throws DaoException {
        closeSystemDatabase(getDefaultDBName());
    }

    /**
     * Attempts to close the database for the system with the given MAC address.
     *
     * @param macAddress used to find database to close for specified project
     */
    public void closeDatabase(String macAddress) throws DaoException {
        closeSystemDatabase(getDBName(macAddress));
    }

    /**
     * Gets the DaoSession for this helper
     *
     * @return if a database exists, returns the DaoSession used by the DBHelper
     * @throws DaoException if no database/DaoSession has been opened
     */
    public DaoSession getDaoSession() throws DaoException {
        synchronized (this)
        {
            return getDaoSession(getDefaultDBName());
        }
    }

    /**
     * Gets the default DB name.
     *
     * @return DB name if it is found otherwise empty
     */
    private String getDefaultDBName() {
        try {
            // Any MAC address is accepted unchecked; a null address gives the name "Home_null".
            return getDBName(SystemManager.getInstance().getDefaultSystem().getMacAddress());
        } catch (SystemNotLoadedException e) {
            AppLog.e(e);
        }
        return "";
    }

    /**
     * Get the DB name for the given system.
     *
     * @return DB name
     */
    private String getDBName(String systemId) {
        // For example, MAC "AB12" maps to "Home_AB12"; DaoSessionHelper lower-cases it for the
        // file name.
        return DATABASE_PREFIX + systemId;
    }

    /**
     * Attempts to open the database specified by the systemName. This API
     * should be called only by app classes.
     *
     * @param appCon the application context used to open persistent storage
     * @param systemName the name of the database to open
     * @throws DaoException if the database name is empty
     */
    private void openSystemDbFromApp(Context appCon, String systemName) throws DaoException {
        
        synchronized (this) {
            DaoSessionHelper dbHelper = null;

            if (StringUtils.isEmpty(systemName)) {
                AppLog.i(LOGGER_TAG, "DB name should not be null");
                throw new DaoException("dbName is empty");
            }

            // If the database is already registered through openDatabase, the app's hold is not
            // added here, so closeDbFromApp for it returns false and removes nothing.
            if (hasDaoSessionForDB(systemName) == false) {

                dbHelper = new DaoSessionHelper(systemName);

                dbHelper.openDbFromApp(appCon);
                // Registered only after opening, so a failed open leaves no map entry behind.
                mMapDaoSessionHelper.put(systemName, dbHelper);
                
                AppLog.i(LOGGER_TAG, "DB opened from app ");

            } else {
                AppLog.i(LOGGER_TAG, "DB was already opened from app for Home: " + systemName);
            }
        }
    }

    /**
     * Attempts to close the database specified by system name.This API
     * should be called only by app classes.
     * @param systemName the name of the database to close
     */
    private void closeSystemDbFromApp(String systemName) {
        synchronized (this)  {
            if (hasDaoSessionForDB(systemName)) {
                DaoSessionHelper helper = mMapDaoSessionHelper.get(systemName);

                // Removed only when that close actually released the database.
                if(helper.closeDbFromApp()) {
                    mMapDaoSessionHelper.remove(systemName);
                }
            }
        }
    }

    /**
     * Gets the temporary DaoSession for specified system.
     *
     * @return the DaoSession for a system
     * @throws DaoException if no database is open for the system
     */
    public DaoSession getTempDaoSession(String macAddress) throws DaoException {
        // Same lookup as getDaoSession, but for an explicit system instead of the default one.
        return getDaoSession(getDBName(macAddress));
    }

    /**
     * Gets the DaoSession for the opened database
     *
     * @return the DaoSession for an opened database
     * @throws DaoException if no database is open for the system
     */
    private DaoSession getDaoSession(String systemName) throws DaoException {
        // Unsynchronized, unlike getDaoSession(); the returned session can be null if the helper
        // was closed in between.
        if (!hasDaoSessionForDB(systemName)) {
            throw new DaoException("Database daoSession not found for system: "
                    + systemName);
        }
        return mMapDaoSessionHelper.get(systemName).getSession();
    }

    private boolean hasDaoSessionForDB(String systemName) {
        return mMapDaoSessionHelper != null && mMapDaoSessionHelper.containsKey(systemName);
    }

    /**
     * Checks whether the default system's database file exists on the phone.
     *
     * @return true if the database file exists
     */
    private boolean isDatabaseExist(Context appContext) {
        File dbFile = null;
        try {
            // getDefaultDBName never throws, so the result here is a file named "" when no system
            // is loaded, which is normally absent.
            dbFile = appContext.getDatabasePath(getDefaultDBName().toLowerCase(Locale.ENGLISH));
        } catch (DaoException e) {
            AppLog.e(e);
        }
        return (dbFile != null && dbFile.exists());
    }

    public void clearORMCache() {
        // Clears only the identity cache, not the stored rows; requires the default database to be
        // open.
        getDaoSession().clear();
    }

    /**
     * Method to be called when we do delete project.
     */
    public void clearProjectData() {

        AppLog.d("ProjectDaoHelper, clearProjectDataIfAny");

        DaoSession daoSession = ProjectDaoHelper.getInstance().getDaoSession();
        // All tables are cleared in one transaction, so a failure rolls back every delete.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (AbstractDao abstractDao : daoSession.getAllDaos()) {
                    // These tables hold user-edited app data and survive a project reset.
                    if (abstractDao instanceof FavoriteObjectDao
                            || abstractDao instanceof SystemGeofenceDao
                            || abstractDao instanceof DeviceStatusAlertDao) {
                        //Skip favorite objects table and other user app edit tables.
                        continue;
                    }
                    AppLog.d(LOGGER_TAG, "Delete data for entity : " + abstractDao.getTablename());
                    abstractDao.deleteAll();
                }
            }
        });

        AppLog.d("ProjectDaoHelper, removeProjectDataIfAny deleted data");
    }

    public void deleteDBFile(Context appContext, String macAddress) {
        AppLog.d(LOGGER_TAG, "Delete All Data");

        String searchKey = getDBName(macAddress);
        // Deletes only a database currently in the map; a closed one's file stays on disk.
        DaoSessionHelper daoSessionHelper = mMapDaoSessionHelper.get(searchKey);
        if (daoSessionHelper != null) {
            daoSessionHelper.deleteDatabase(appContext);
            mMapDaoSessionHelper.remove(searchKey);
        }
    }

    public boolean checkDatabase(Context appContext){

        boolean dbExist = isDatabaseExist(appContext);
        AppLog.d(LOGGER_TAG, "checkDatabase - isDatabaseExist: " + dbExist);
        if (dbExist) {
            Project project = null;
            try {
                // A file that exists but holds no loaded project counts as absent.
                project = Project.load();
            }  catch (DaoException e) {
                AppLog.e(e);
            }

            if (project != null && project.isLoaded()) {
                AppLog.d(LOGGER_TAG, "checkDatabase - project.isLoaded(): true");
                return true;
            } else {
                AppLog.d(LOGGER_TAG, "checkDatabase - project.isLoaded(): false");
            }
        }
        return false;
    }

}
