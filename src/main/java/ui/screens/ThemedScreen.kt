package ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.navigator.LocalNavigator
import common.analytics.AnalyticsLogger
import common.states.DarkModeState
import di.ContentSource
import di.DarkModeChanger
import models.AppTheme
import models.customColorsPalette
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import ui.elements.FullScreenErrorMessage
import ui.screens.home.HomeScreen
import ui.screens.home.HomeUiState
import ui.screens.home.HomeViewModel
import ui.screens.initialLoading.AnimatedShambaLoading
import ui.screens.settings.getStatusNavigationColorsModifier

/**
 * A page of the event in the settings keys, read from contentSource: drawn in the app's dark mode
 * once the event is loaded.
 */
@Composable
fun ThemedScreen(contentSource: ContentSource, content: @Composable (FestivalDay, AnalyticsLogger) -> Unit) {
    val darkModeState by koinInject<DarkModeChanger>().darkModeState.collectAsState()
    val homeViewModel = koinInject<HomeViewModel> { parametersOf(darkModeState, contentSource, contentSource is ContentSource.Demo) }
    DisposableEffect(homeViewModel) { onDispose { homeViewModel.onDispose() } }
    EventThemedContent(homeViewModel, contentSource !is ContentSource.Live, isSystemInDarkTheme(), darkModeState) {
        content(it, homeViewModel.analytics)
    }
}

/** A page before any event is open: the app's dark mode, with the toolbar colour once scrolled down or when single coloured. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ThemedScreen(contentSource: ContentSource, isScrolledDown: Boolean, isSingleColor: Boolean, content: @Composable () -> Unit) {
    val darkModeState by koinInject<DarkModeChanger>().darkModeState.collectAsState()
    val isDarkMode = darkModeState.isDarkMode(isSystemInDarkTheme())
    AppTheme(darkTheme = isDarkMode) {
        val color = if (isScrolledDown || isSingleColor) MaterialTheme.customColorsPalette.toolbarBackground
        else MaterialTheme.customColorsPalette.pagerBackgroundColor
        Box(getStatusNavigationColorsModifier(!isDarkMode, color).fillMaxSize()) { content() }
    }
}

/** Starts the view model and shows its event once loaded (the loader before, the error, a retry and a way back on failure). */
@Composable
internal fun EventThemedContent(
    homeViewModel: HomeViewModel,
    isPreview: Boolean,
    isSystemDarkMode: Boolean,
    darkModeState: DarkModeState,
    content: @Composable (FestivalDay) -> Unit,
) {
    LaunchedEffect(isPreview, isSystemDarkMode, darkModeState) { homeViewModel.start(isPreview, isSystemDarkMode, darkModeState) }
    val uiState by homeViewModel.homeUiStateFlow.collectAsState()
    AppTheme(darkTheme = darkModeState.isDarkMode(isSystemDarkMode)) {
        Box(Modifier.fillMaxSize().background(MaterialTheme.customColorsPalette.pagerBackgroundColor)) {
            when (val state = uiState) {
                is HomeUiState.Loading -> AnimatedShambaLoading(true, "Loading Event")
                is HomeUiState.Failed -> {
                    // Back leaves to the screen that opened the event: the one under it, or the stack an event home replaced
                    // (without its event homes, which would open this event again).
                    val navigator = LocalNavigator.current
                    val back = {
                        if (generateSequence(navigator) { it.parent }.firstOrNull { it.canPop }?.pop() == null) {
                            (navigator?.lastItem as? HomeScreen)?.let { home -> navigator.replaceAll(home.openedFrom.filter { it !is HomeScreen }) }
                        }
                    }
                    FullScreenErrorMessage(state.message, "Retry", back) { homeViewModel.reload() }
                }
                is HomeUiState.Loaded -> content(state.festivalDay)
            }
        }
    }
}
