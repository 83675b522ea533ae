/*
 * Launches the desktop window. Koin starts first so that koinInject inside the window can resolve
 * DarkModeChanger. The theme follows darkModeState, combined with the system dark setting through
 * isDarkMode. Navigation begins at SignInScreenNavigator.
 */
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import cafe.adriel.voyager.navigator.Navigator
import di.DarkModeChanger
import di.commonModule
import models.AppTheme
import org.koin.compose.koinInject
import org.koin.core.context.startKoin
import ui.screens.signin.SignInScreenNavigator

fun main() {
    // This must run before application, because composables in the window look up their
    // dependencies in this container.
    startKoin { modules(commonModule) }
    application {
        Window(onCloseRequest = ::exitApplication, title = "Festival") {
            // collectAsState makes AppTheme recompose each time darkModeState emits a new mode.
            val darkMode by koinInject<DarkModeChanger>().darkModeState.collectAsState()
            AppTheme(darkTheme = darkMode.isDarkMode(isSystemInDarkTheme())) {
                Navigator(SignInScreenNavigator())
            }
        }
    }
}
