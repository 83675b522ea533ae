/*
 * Gives DraftScheduleScreen its own Voyager navigator, so screens pushed from the draft flow stack
 * inside this one.
 */
package ui.screens.draftSchedule

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior

class DraftScheduleNavigatorScreen(val directToPublishingType: String, val isDemo:Boolean): Screen {

    @Composable
    override fun Content() {
        // Popped steps are disposed, but nested navigators are kept alive, and the fixed key
        // "DraftKey" identifies this navigator.
        Navigator(
            DraftScheduleScreen(
                publishingTypeParam = directToPublishingType,
                isDemo = isDemo
            ),
            disposeBehavior = NavigatorDisposeBehavior(disposeNestedNavigators = false, disposeSteps = true),
            key = "DraftKey"
        )
    }
}
