package ui.screens.signin

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import di.DarkModeChanger
import models.AppTheme
import org.koin.compose.koinInject

/** The organizer screens' theme, outside any event: the app's dark mode setting (or the system's). */
@Composable
fun SignedOutThemedScreen(content: @Composable (isDarkMode: Boolean) -> Unit) {
    val darkModeState by koinInject<DarkModeChanger>().darkModeState.collectAsState()
    val isDarkMode = darkModeState.isDarkMode(isSystemInDarkTheme())
    AppTheme(darkTheme = isDarkMode) {
        content(isDarkMode)
    }
}
