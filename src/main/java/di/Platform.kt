package di

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.backhandler.BackHandler
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.attafitamim.krop.core.crop.AspectRatio
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import java.awt.Desktop
import java.io.File
import java.util.Properties
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import java.net.URI
import java.util.prefs.Preferences

// Desktop (JVM) side of the platform hooks.

/** The desktop build's version code, compared with the version a published event needs. */
private const val APP_VERSION = 1

/** The Firebase project the app talks to; empty unless set with -Dfestival.firebase.project. */
val firebaseProjectId: String = System.getProperty("festival.firebase.project", "")

interface JavaSerializable : java.io.Serializable

fun createSettings(): Settings =
    PreferencesSettings(Preferences.userRoot().node(System.getProperty("festival.settings.node", "festival-app")))

fun createSqlDriver(): SqlDriver = createFileSqlDriver("live.db")

fun createDraftSqlDriver(): SqlDriver = createFileSqlDriver("draft.db")

fun createDemoSqlDriver(): SqlDriver = createFileSqlDriver("demo.db")

/** The schema is not created here: DatabaseMigrations does that on first use. */
private fun createFileSqlDriver(fileName: String): SqlDriver {
    val folder = File(System.getProperty("festival.data.dir", File(System.getProperty("user.home"), ".festival-app").path))
    folder.mkdirs()
    return SerialWriteSqlDriver(
        JdbcSqliteDriver("jdbc:sqlite:${File(folder, fileName).path}", Properties().apply { put("busy_timeout", "10000") })
    )
}

/**
 * Lets one thread write or run a transaction at a time. Each thread has its own connection, and
 * SQLite refuses ("database is locked") a transaction that read and then writes while another
 * connection writes; reads wait for writes through the busy timeout instead.
 */
private class SerialWriteSqlDriver(private val driver: SqlDriver) : SqlDriver by driver {
    private val writeLock = ReentrantLock()

    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryResult<Long> = writeLock.withLock { driver.execute(identifier, sql, parameters, binders) }

    override fun newTransaction(): QueryResult<Transacter.Transaction> {
        writeLock.lock()
        val transaction = try {
            driver.newTransaction().value
        } catch (e: Exception) {
            writeLock.unlock()
            throw e
        }
        transaction.afterCommit { writeLock.unlock() }
        transaction.afterRollback { writeLock.unlock() }
        return QueryResult.Value(transaction)
    }
}

fun createLogger(): MultiLogger = MultiLogger(listOf { level, message, throwable ->
    System.err.println("$level: $message")
    throwable?.printStackTrace()
})

fun createOsPlatform(): OSPlatform = OSPlatform.Desktop(APP_VERSION)

/** Opens url in the system browser; where that is not possible the url is only logged. */
fun browseUrl(url: String) {
    try {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI(url))
        } else {
            createLogger().i("No browser to open $url")
        }
    } catch (e: Exception) {
        createLogger().e("Could not open $url", e)
    }
}

/** An http or https URL with a host. */
fun String.isValidUrl(): Boolean = runCatching {
    val uri = URI(this)
    uri.scheme?.lowercase() in setOf("http", "https") && !uri.host.isNullOrBlank()
}.getOrDefault(false)

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun KmmBackHandler(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
}

/** Whether a picked image goes through the cropper, and with which aspect ratios. */
sealed class CroppableImage {
    data class Croppable(val aspectRatios: List<AspectRatio>) : CroppableImage()
    data object NotCroppable : CroppableImage()
}

/** Which of the OS's settings pages the platform can open. */
sealed class OpenOSSettings {
    data object AppSettings : OpenOSSettings()
    data object Notifications : OpenOSSettings()
    data object None : OpenOSSettings()
}

/** Desktop has no OS settings page for the app. */
fun createOpenSettings(): OpenOSSettings = OpenOSSettings.None
