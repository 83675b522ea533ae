package testing

import di.commonModule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.koin.core.component.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import stubserver.StubServer
import java.nio.file.Files
import java.util.UUID
import java.util.prefs.Preferences

/**
 * Runs each test against the program's own Koin graph (di.commonModule) over fresh databases and
 * settings, with the stand-in server the code's URLs are pointed at.
 */
abstract class AppTest : KoinComponent {
    private val settingsNode = "festival-test-" + UUID.randomUUID()

    @BeforeEach
    fun startApp() {
        server
        System.setProperty("festival.data.dir", Files.createTempDirectory("festival-data").toString())
        System.setProperty("festival.settings.node", settingsNode)
        startKoin { modules(commonModule) }
    }

    @AfterEach
    fun stopApp() {
        stopKoin()
        Preferences.userRoot().node(settingsNode).removeNode()
    }

    /** The first value of flow that passes check, waiting up to ten seconds. */
    fun <T> Flow<T>.await(check: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(check) } }

    companion object {
        val server: StubServer by lazy {
            StubServer(0, Files.createTempDirectory("festival-stub").toFile()).start()
                .also { System.setProperty("festival.stub.url", it.url) }
        }

        /** A new e-mail address, so tests sharing the stand-ins don't meet. */
        fun newEmail() = "organizer-${UUID.randomUUID()}@example.com"
    }
}
