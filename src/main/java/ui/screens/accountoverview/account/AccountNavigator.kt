/*
 * Screen that reads the system dark-mode setting, provides it to descendants through
 * LocalIsSystemDarkMode, and hosts a nested Voyager Navigator whose first screen is
 * AccountManagementScreen(false).
 */
package ui.screens.accountoverview.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import org.jetbrains.compose.resources.ExperimentalResourceApi
import ui.screens.home.LocalIsSystemDarkMode

@ExperimentalResourceApi
class AccountNavigator : Screen {

    @Composable
    override fun Content() {
        // The navigator in scope here becomes the parent of the nested Navigator created below.
        val navigator = LocalNavigator.current
        println("xxx I'm an Account Navigator $navigator")
        val isDarkModeSystem = androidx.compose.foundation.isSystemInDarkTheme()

        // Expose the system dark mode to the account screens
        CompositionLocalProvider(
            LocalIsSystemDarkMode provides isDarkModeSystem
        ) {

            // Because this Navigator is nested, navigateToSignInIfSignedOut finds a non-null
            // parent and replaces the screen on the outer stack.
            Navigator(AccountManagementScreen(false))
        }
    }


}
