/*
 * Shows one event's sent messages and the artists flagged for schedule-change notifications in one
 * scrolling list. The toolbar can refresh the list or open the event's notification settings. The
 * screen gets an EventNotificationViewModel from Koin and collects its three flows as state. A
 * LaunchedEffect keeps marking messages as seen while the screen is in composition. Above the
 * lists the screen can show an error line, a heading for the schedule changes and a note when
 * there are no messages.
 */
package ui.screens.eventnotificationscreen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.evdevio.SimpleToolbarIcon
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import common.getUiColor
import data.messaging.model.displaySendTime
import extensions.toDisplayTime
import extensions.toMonthDayString
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.drawer_notification_button_text
import myapplication.shared.generated.resources.drawer_notification_setting_button_text
import myapplication.shared.generated.resources.error_generic_message
import myapplication.shared.generated.resources.event_notifications_empty
import myapplication.shared.generated.resources.event_notifications_refresh
import myapplication.shared.generated.resources.event_notifications_schedule_changes
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import ui.elements.MyIconPack
import ui.elements.myiconpack.notificationSetting
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsScreen
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageCard
import ui.screens.messageguests.MessagesTopBar
import ui.theme.defaultMargin

/**
 * The messages an event sent its guests, newest first, with the artists whose schedule changed.
 * themeColorHex is the event's theme colour as RGB hex ("#rrggbb"): it colours the toolbar.
 */
class EventNotificationScreen(
    val eventLookupData: EventLookupData,
    val themeColorHex: String,
) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Opened from the drawer of the event on screen, not from an OS notification.
        val viewModel = koinInject<EventNotificationViewModel> { parametersOf(eventLookupData, false, true) }
        // Both lists start empty until their flows first emit. While messages is empty, the "no
        // messages" item is shown.
        val messages by viewModel.messagesFlow.collectAsStateWithLifecycle(emptyList())
        val scheduleChanges by viewModel.scheduleChangesFlow.collectAsStateWithLifecycle(emptyList())
        // isRefreshFailedFlow is a StateFlow, so it needs no initial value. It starts false and is
        // set again after every remote refresh.
        val isRefreshFailed by viewModel.isRefreshFailedFlow.collectAsStateWithLifecycle()
        // An event without a theme colour (Color.Unspecified) arrives as black.
        val themeColor = remember(themeColorHex) { if (themeColorHex == "#000000") Color.Unspecified else RGB(themeColorHex).toComposeColor() }
        // The effect is keyed on the view model and is cancelled when the screen leaves
        // composition, so messages are marked seen only while they are on screen. Each time the
        // unread flow emits true, the messages are marked seen again.
        LaunchedEffect(viewModel) { viewModel.markSeenWhileShown() }
        val textColor = MaterialTheme.customColorsPalette.primaryTextColor
        val secondaryTextColor = MaterialTheme.customColorsPalette.secondaryTextColor
        Scaffold(
            backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
            topBar = {
                MessagesTopBar(
                    title = stringResource(Res.string.drawer_notification_button_text),
                    onBack = { navigator.pop() },
                    backgroundColor = getUiColor(
                        themeColor, MaterialTheme.customColorsPalette.toolbarBackground, !MaterialTheme.colors.isLight
                    ),
                ) {
                    SimpleToolbarIcon(true, Icons.Filled.Refresh, stringResource(Res.string.event_notifications_refresh)) {
                        // refresh returns at once for content that is not remote. Otherwise it
                        // launches a fetch, and the result sets or clears the error line below.
                        viewModel.refresh()
                    }
                    SimpleToolbarIcon(
                        true, MyIconPack.notificationSetting, stringResource(Res.string.drawer_notification_setting_button_text)
                    ) {
                        navigator.push(EventNotificationSettingsScreen(eventLookupData))
                    }
                }
            },
        ) { paddingValues ->
            LazyColumn(Modifier.fillMaxSize().padding(paddingValues)) {
                // The error item comes first so it sits at the top of the list. A later refresh
                // that does not fail sets the flag back to false and removes it.
                if (isRefreshFailed) {
                    item { NotificationText(stringResource(Res.string.error_generic_message), MaterialTheme.colors.error) }
                }
                // The heading and the artist cards are added only when at least one artist has
                // notifications turned on.
                if (scheduleChanges.isNotEmpty()) {
                    item {
                        NotificationText(stringResource(Res.string.event_notifications_schedule_changes), textColor, FontWeight.Bold)
                    }
                    // Keys in a LazyColumn must be unique across all its items. The "artist-"
                    // prefix keeps these keys apart from the message ids used below.
                    items(scheduleChanges, key = { "artist-${it.artistId}" }) { artist ->
                        MessageCard(
                            artist.name,
                            artist.performanceList.filter { !it.isDeleted }.joinToString("\n") {
                                "${toMonthDayString(it.startTime)}, ${it.startTime.toDisplayTime(viewModel.timeFormat)}"
                            },
                            null,
                        )
                    }
                }
                // This note depends only on messages. Schedule-change cards can still appear above
                // it.
                if (messages.isEmpty()) {
                    item { NotificationText(stringResource(Res.string.event_notifications_empty), secondaryTextColor) }
                }
                items(messages, key = { it.messageId }) { message ->
                    MessageCard(message.title, message.body, message.displaySendTime(viewModel.timeZone, viewModel.timeFormat))
                }
            }
        }
    }
}

/**
 * Padded text for the notes and heading in the list. A null fontWeight keeps the default weight.
 */
@Composable
private fun NotificationText(text: String, color: Color, fontWeight: FontWeight? = null) {
    Text(text, Modifier.padding(defaultMargin), color = color, fontWeight = fontWeight)
}
