/*
 * Loads the merged commonModule with overriding forbidden, then resolves the three databases and
 * the view models the app opens at start. A duplicate registration or a dependency that cannot be
 * resolved fails the test.
 */
package di

import coil3.PlatformContext
import com.evdevio.database.LiveDatabase
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.context.stopKoin
import org.koin.core.context.startKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import testing.AppTest
import ui.screens.accountoverview.AccountViewModel
import ui.screens.searchevents.SearchEventViewModel
import ui.screens.signin.AuthenticationViewModel

class StartTest : AppTest() {
    @Test
    fun `the merged module registers each type once and builds what the start opens`() {
        // AppTest has already started Koin for this test, so it is stopped here and the module is
        // loaded again under stricter options.
        stopKoin()
        startKoin { allowOverride(false); modules(commonModule) }
        // Running a query forces each named database to be built and its schema to be usable.
        listOf("live", "draft", "demo").forEach { get<LiveDatabase>(named(it)).yearDataQueries.selectAll().executeAsList() }
        get<AuthenticationViewModel>()
        get<AccountViewModel> { parametersOf(AppMode.Normal, PlatformContext.INSTANCE) }
        get<AccountViewModel> { parametersOf(AppMode.Demo, PlatformContext.INSTANCE) }
        get<SearchEventViewModel>()
    }
}
