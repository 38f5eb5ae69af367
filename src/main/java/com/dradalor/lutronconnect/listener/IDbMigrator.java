package com.dradalor.lutronconnect.listener;

import org.greenrobot.greendao.database.Database;

/**
 * Interface to be implemented by the migrator and used by the DradalorConnectDatabaseMigrationHelper class
 */
public interface IDbMigrator {
    /**
     * The DB version that this object migrates TO
     */
    int getTargetVersion();

    /**
     * The DB version that this object can successfully migrate FROM. eg: this object will receive a database whose
     * version is getMigratedVersion()
     */
    int getMigratedVersion();

    /**
     * Returns the migrator that was previously called for this database migration. Can be null. The database version
     * passed to this migrator will be {@link #getMigratedVersion()}
     */
    IDbMigrator getPreviousMigration();

    /**
     * Applies the migration to themselves. For example, if the roll up migrator has assembled all the migrators
     * in its previous chain, applying this migration will run "applyMigration" on all migrators in its chain.
     *
     * @param database   database to update
     * @param oldVersion must be equal to getMigratedVersion
     * @return the version of the database after the migration. This MUST be equal to the TargetVersion
     */
    int applyMigration(final Database database, final int oldVersion);
}
