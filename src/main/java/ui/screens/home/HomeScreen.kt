package ui.screens.home

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalDensity
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.Navigator
import di.ContentSource
import di.DarkModeChanger
import org.koin.compose.getKoin
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import ui.screens.EventThemedContent

/** Whether the system is in dark mode, provided where the app's own screens are hosted. */
val LocalIsSystemDarkMode = staticCompositionLocalOf { false }

/** The content source of the event home whose navigator shows the screen: a preview's, else the attendee's live one. */
val LocalContentSource = staticCompositionLocalOf<ContentSource> { ContentSource.Live }

@Composable
fun isKeyboardVisible(): Boolean = WindowInsets.ime.getBottom(LocalDensity.current) > 0

/** The attendee's event home: the published event in the settings keys "activeAccount"/"activeEventSelectedKey"; openedFrom is the stack it replaced. */
class HomeScreen(val openedFrom: List<Screen>) : Screen {
    // Each opened event home has its own view model.
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() = EventHome(ContentSource.Live, isPreview = false, isSystemInDarkTheme())
}

/** The organizer's preview of the event home: demo, live or draft content, with its own navigation stack. */
class PreviewHomeScreenNavigator(val isLiveEventPreview: Boolean, val isDemo: Boolean) : Screen {
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        val contentSource = when {
            isDemo -> ContentSource.Demo
            isLiveEventPreview -> ContentSource.Live
            else -> ContentSource.Draft
        }
        CompositionLocalProvider(LocalContentSource provides contentSource) { Navigator(PreviewHomeScreen(contentSource)) }
    }
}

private class PreviewHomeScreen(val contentSource: ContentSource) : Screen {
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() = EventHome(contentSource, isPreview = true, LocalIsSystemDarkMode.current)
}

@Composable
private fun Screen.EventHome(contentSource: ContentSource, isPreview: Boolean, isSystemDarkMode: Boolean) {
    val darkModeState by koinInject<DarkModeChanger>().darkModeState.collectAsState()
    val koin = getKoin()
    // Kept by Voyager while the screen is on the stack (voyager-koin's koinScreenModel does not link against Koin 4.2).
    val homeViewModel = rememberScreenModel { koin.get<HomeViewModel> { parametersOf(darkModeState, contentSource, contentSource is ContentSource.Demo) } }
    EventThemedContent(homeViewModel, isPreview, isSystemDarkMode, darkModeState) { festivalDay ->
        EventHomeContent(homeViewModel, festivalDay)
    }
}
