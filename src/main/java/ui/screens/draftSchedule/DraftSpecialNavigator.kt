/*
 * Publishes the current navigator through HackyNavigatorForDrafts, then starts a nested Navigator
 * rooted at DraftScheduleNavigatorScreen, which in turn nests another navigator around
 * DraftScheduleScreen. Two navigator levels therefore sit below the one that is provided.
 */
package ui.screens.draftSchedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior

class DraftSpecialNavigator(val directToPublishingType: String,val isDemo:Boolean): Screen {

    @Composable
    override fun Content() {
        // Hands the enclosing navigator down to the nested draft navigators
        CompositionLocalProvider(HackyNavigatorForDrafts provides LocalNavigator.current) {
            // Unlike the inner navigator, this one disposes nested navigators and sets no explicit
            // key, while directToPublishingType and isDemo pass through unchanged.
            Navigator(
                DraftScheduleNavigatorScreen(
                    directToPublishingType = directToPublishingType,
                    isDemo = isDemo
                ),
                disposeBehavior = NavigatorDisposeBehavior(disposeNestedNavigators = true, disposeSteps = true)
            )
        }
    }
}
