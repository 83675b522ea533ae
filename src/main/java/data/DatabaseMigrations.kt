package data

import app.cash.sqldelight.db.SqlDriver
import com.evdevio.database.LiveDatabase
import com.russhwolf.settings.Settings
import di.MultiLogger

object DatabaseMigrations {
    /**
     * Creates the schema on a database's first use, or migrates it when the version stored in
     * settings under dbName is older than the schema's, then stores the schema's version.
     */
    fun databaseMigration(dbName: String, driver: SqlDriver, settings: Settings, logger: MultiLogger) {
        val schema = LiveDatabase.Schema
        val storedVersion = settings.getLong(dbName, 0L)
        when {
            storedVersion == 0L -> {
                logger.i("Creating database $dbName, version ${schema.version}")
                schema.create(driver)
            }

            storedVersion < schema.version -> {
                logger.i("Migrating database $dbName from version $storedVersion to ${schema.version}")
                schema.migrate(driver, storedVersion, schema.version)
            }

            else -> return
        }
        settings.putLong(dbName, schema.version)
    }
}
