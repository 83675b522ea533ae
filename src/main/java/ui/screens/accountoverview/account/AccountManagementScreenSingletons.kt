/*
 * Stores one composable that starts a Voyager Navigator rooted at AccountManagementScreen(false),
 * built once as an object property.
 */
package ui.screens.accountoverview.account

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior

internal object AccountManagementScreenSingletons {

    /**
     * The dispose behavior disposes nested navigators and steps along with this navigator.
     */
    val navigatorLambda: @Composable () -> Unit = {
        Navigator(
            AccountManagementScreen(false),
            disposeBehavior = NavigatorDisposeBehavior(
                disposeNestedNavigators = true,
                disposeSteps = true
            )
        )
    }

}
