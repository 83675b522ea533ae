/*
 * Opens the join page for an event found in search results. The Voyager screen gets an
 * EventInfoViewModel from Koin and passes it the search-result open type and whether notifications
 * are enabled. It then draws the join content from live data.
 */
package ui.screens.eventinfo

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import coil3.compose.LocalPlatformContext
import data.publishedevents.models.PublishedEvent
import di.ContentSource
import di.NotificationPermissionRequester
import org.koin.compose.getKoin
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

/** The join page of an event picked from the search results. */
class JoinEventScreen(private val publishedEvent: PublishedEvent) : Screen {
    @Composable
    override fun Content() {
        val platformContext = LocalPlatformContext.current
        val notificationPermission = koinInject<NotificationPermissionRequester>()
        val koin = getKoin()
        // The factory lambda runs only when the screen model is first created, so the notification
        // permission is read once then, not on every recomposition.
        val viewModel = rememberScreenModel {
            koin.get<EventInfoViewModel> {
                parametersOf(
                    EventInfoOpenType.SearchResult(publishedEvent),
                    notificationPermission.isNotificationsEnabled(platformContext),
                )
            }
        }
        JoinEventInfoScreenContent(ContentSource.Live, viewModel)
    }
}
