/*
 * Builds the current schema in an in-memory SQLite database, drops the account users table and
 * records version 1 in the settings, then runs DatabaseMigrations. The test checks that users can
 * be stored and read again, and that the version moved to 2.
 */
package data

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.evdevio.database.AccountQueries
import com.evdevio.database.AccountUserLocal
import com.evdevio.database.LiveDatabase
import com.russhwolf.settings.PreferencesSettings
import di.createLogger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.UUID
import java.util.prefs.Preferences

class DatabaseMigrationsTest {
    @Test
    fun `a version 1 database gets the account users table the demo keeps its users in`() {
        val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
        LiveDatabase.Schema.create(driver)
        // Dropping this table is what makes a fresh schema look like a version 1 database.
        driver.execute(null, "DROP TABLE accountUserLocal", 0)
        // A random Preferences node keeps this stored version apart from other runs, and it is
        // removed at the end.
        val node = Preferences.userRoot().node("festival-test-" + UUID.randomUUID())
        val settings = PreferencesSettings(node).apply { putLong("databaseVersionDemo", 1) }
        DatabaseMigrations.databaseMigration("databaseVersionDemo", driver, settings, createLogger())
        AccountQueries(driver).insertUser(AccountUserLocal("a", "e@x.y", "", "Editor"))
        assertEquals(listOf("e@x.y"), AccountQueries(driver).selectUsers("a").executeAsList().map { it.email })
        assertEquals(2L, settings.getLong("databaseVersionDemo", 0))
        node.removeNode()
    }
}
