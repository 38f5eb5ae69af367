/*
 * Ties the table DAOs together under schema version 6. The static createAllTables and
 * dropAllTables run each DAO's table SQL. The constructor registers each DAO class so that
 * newSession can hand the resulting configuration map to a DaoSession. OpenHelper builds all
 * tables when Android creates a new database file, and DevOpenHelper handles a version change by
 * dropping and recreating them. newDevSession chains these steps: helper, writable database,
 * master, session.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to AbstractDaoMaster and to the open helpers; when an existing database file has
     * a lower stored version, the helper calls onUpgrade.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, as onCreate passes it, each CREATE TABLE fails if that table
        // already exists.
        JoinHvacWithAreaDao.createTable(db, ifNotExists);
        ActionDao.createTable(db, ifNotExists);
        AreaDao.createTable(db, ifNotExists);
        ButtonDao.createTable(db, ifNotExists);
        DealerInfoDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        DeviceGroupDao.createTable(db, ifNotExists);
        FanZoneDao.createTable(db, ifNotExists);
        FavoriteObjectDao.createTable(db, ifNotExists);
        GreenModeDao.createTable(db, ifNotExists);
        GreenModeStepDao.createTable(db, ifNotExists);
        HVACDao.createTable(db, ifNotExists);
        HVACEventDao.createTable(db, ifNotExists);
        HVACScheduleDao.createTable(db, ifNotExists);
        HolidayTimeClockEventDao.createTable(db, ifNotExists);
        LEDDao.createTable(db, ifNotExists);
        LightZoneDao.createTable(db, ifNotExists);
        MiscZoneDao.createTable(db, ifNotExists);
        MotorZoneDao.createTable(db, ifNotExists);
        PresetDao.createTable(db, ifNotExists);
        PresetAssignmentDao.createTable(db, ifNotExists);
        ProjectDao.createTable(db, ifNotExists);
        SceneDao.createTable(db, ifNotExists);
        ShadeGroupDao.createTable(db, ifNotExists);
        ShadeZoneDao.createTable(db, ifNotExists);
        SystemGeofenceDao.createTable(db, ifNotExists);
        TimeClockDao.createTable(db, ifNotExists);
        TimeclockModeDao.createTable(db, ifNotExists);
        WeeklyTimeClockEventDao.createTable(db, ifNotExists);
        DeviceStatusAlertDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // onUpgrade passes true so that tables missing from an older database file do not make the
        // drop fail.
        JoinHvacWithAreaDao.dropTable(db, ifExists);
        ActionDao.dropTable(db, ifExists);
        AreaDao.dropTable(db, ifExists);
        ButtonDao.dropTable(db, ifExists);
        DealerInfoDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        DeviceGroupDao.dropTable(db, ifExists);
        FanZoneDao.dropTable(db, ifExists);
        FavoriteObjectDao.dropTable(db, ifExists);
        GreenModeDao.dropTable(db, ifExists);
        GreenModeStepDao.dropTable(db, ifExists);
        HVACDao.dropTable(db, ifExists);
        HVACEventDao.dropTable(db, ifExists);
        HVACScheduleDao.dropTable(db, ifExists);
        HolidayTimeClockEventDao.dropTable(db, ifExists);
        LEDDao.dropTable(db, ifExists);
        LightZoneDao.dropTable(db, ifExists);
        MiscZoneDao.dropTable(db, ifExists);
        MotorZoneDao.dropTable(db, ifExists);
        PresetDao.dropTable(db, ifExists);
        PresetAssignmentDao.dropTable(db, ifExists);
        ProjectDao.dropTable(db, ifExists);
        SceneDao.dropTable(db, ifExists);
        ShadeGroupDao.dropTable(db, ifExists);
        ShadeZoneDao.dropTable(db, ifExists);
        SystemGeofenceDao.dropTable(db, ifExists);
        TimeClockDao.dropTable(db, ifExists);
        TimeclockModeDao.dropTable(db, ifExists);
        WeeklyTimeClockEventDao.dropTable(db, ifExists);
        DeviceStatusAlertDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens the file, creating or upgrading it through DevOpenHelper as needed,
        // before the master and session are built on it.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /**
     * Wraps the Android database in greenDAO's Database interface and delegates to the other
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        // Each registerDaoClass call adds a configuration for that DAO to daoConfigMap; a DAO left
        // out here is not available in sessions built from this master.
        super(db, SCHEMA_VERSION);
        registerDaoClass(JoinHvacWithAreaDao.class);
        registerDaoClass(ActionDao.class);
        registerDaoClass(AreaDao.class);
        registerDaoClass(ButtonDao.class);
        registerDaoClass(DealerInfoDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(DeviceGroupDao.class);
        registerDaoClass(FanZoneDao.class);
        registerDaoClass(FavoriteObjectDao.class);
        registerDaoClass(GreenModeDao.class);
        registerDaoClass(GreenModeStepDao.class);
        registerDaoClass(HVACDao.class);
        registerDaoClass(HVACEventDao.class);
        registerDaoClass(HVACScheduleDao.class);
        registerDaoClass(HolidayTimeClockEventDao.class);
        registerDaoClass(LEDDao.class);
        registerDaoClass(LightZoneDao.class);
        registerDaoClass(MiscZoneDao.class);
        registerDaoClass(MotorZoneDao.class);
        registerDaoClass(PresetDao.class);
        registerDaoClass(PresetAssignmentDao.class);
        registerDaoClass(ProjectDao.class);
        registerDaoClass(SceneDao.class);
        registerDaoClass(ShadeGroupDao.class);
        registerDaoClass(ShadeZoneDao.class);
        registerDaoClass(SystemGeofenceDao.class);
        registerDaoClass(TimeClockDao.class);
        registerDaoClass(TimeclockModeDao.class);
        registerDaoClass(WeeklyTimeClockEventDao.class);
        registerDaoClass(DeviceStatusAlertDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default Session identity scope makes repeated loads of the same key within one
        // session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example IdentityScopeType.None, to always
        // get fresh objects.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link DaoMaster#createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Android compares this version with the one stored in the file to decide whether
            // onCreate or onUpgrade runs.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only for a database file that has no stored version yet, so the tables are
            // created with a plain CREATE TABLE.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every existing row is discarded; onCreate then rebuilds empty tables for the new
            // version.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
