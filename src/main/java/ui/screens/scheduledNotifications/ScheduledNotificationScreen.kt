/*
 * Shows the scheduled messages of the event opened in the account area. It works from two sources:
 * the AccountUiState passed in, which carries the event and its zone, and the load-state flow of
 * the sub view model held by AccountViewModel. It draws a spinner, an error with retry, an
 * empty-state text, or a list of message cards, each with a cancel button. Cancel first opens a
 * confirmation dialog tracked in local state, and confirming hands the cancellation to an
 * AccountViewModel extension. Back, from the toolbar or from system back in single-pane mode,
 * returns to the account overview.
 */
package ui.screens.scheduledNotifications

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import data.messaging.model.NotificationMessage
import data.messaging.model.displaySendTime
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_generic_message
import myapplication.shared.generated.resources.scheduled_messages_delete_button
import myapplication.shared.generated.resources.scheduled_messages_delete_dialog_message
import myapplication.shared.generated.resources.scheduled_messages_delete_dialog_title
import myapplication.shared.generated.resources.scheduled_messages_empty
import myapplication.shared.generated.resources.scheduled_messages_retry_button
import myapplication.shared.generated.resources.scheduled_messages_send_time
import myapplication.shared.generated.resources.scheduled_messages_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.FullScreenErrorMessage
import ui.elements.OkCancelDialog
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.event.cancelScheduledMessage
import ui.screens.accountoverview.event.loadScheduledMessages
import ui.screens.messageguests.MessageCard
import ui.screens.messageguests.MessagesTopBar

/** The event's scheduled messages, soonest first; each can be cancelled before it is sent. */
@Composable
fun ScheduledNotificationScreen(
    isMultiPane: Boolean,
    accountViewModel: AccountViewModel,
    uiState: AccountUiState.ScheduledMessageList,
    scheduledMessageScrollState: LazyListState,
) {
    // The list comes from the sub view model; loading and cancelling go through extension
    // functions on AccountViewModel.
    val subViewModel = accountViewModel.scheduledNotificationsSubViewModel
    val state by subViewModel.scheduledMessagesFlow.collectAsStateWithLifecycle()
    // The remember is keyed on both values, so the exit lambda is rebuilt only when the view model
    // or the state changes, and the same callback goes to BackHandler and the toolbar.
    val onExit = remember(accountViewModel, uiState) { { accountViewModel.returnToOverview(uiState) } }
    // Holds the message waiting for confirmation; null means no dialog is shown.
    var messageToCancel by remember { mutableStateOf<NotificationMessage?>(null) }
    val textColor = MaterialTheme.customColorsPalette.primaryTextColor
    // System back is intercepted only in single-pane mode; in multi-pane mode the toolbar arrow is
    // the exit.
    BackHandler(!isMultiPane, onExit)
    Scaffold(
        backgroundColor = if (isMultiPane) {
            MaterialTheme.customColorsPalette.artistBackgroundColor
        } else {
            MaterialTheme.customColorsPalette.pagerBackgroundColor
        },
        topBar = { MessagesTopBar(stringResource(Res.string.scheduled_messages_title), onExit) },
    ) { paddingValues ->
        Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
            // Binding state to a local val allows a smart cast to Loaded, which the delegated
            // state property can't get.
            when (val loadState = state) {
                ScheduledMessagesState.Loading -> CircularProgressIndicator()
                // Retry reloads through AccountViewModel with the same uiState.
                ScheduledMessagesState.Failed -> FullScreenErrorMessage(
                    message = stringResource(Res.string.error_generic_message),
                    buttonText = stringResource(Res.string.scheduled_messages_retry_button),
                    openPageClick = { accountViewModel.loadScheduledMessages(uiState) },
                )
                is ScheduledMessagesState.Loaded -> if (loadState.messages.isEmpty()) {
                    // With no scheduled messages, a single centred text takes the place of the
                    // list.
                    Text(stringResource(Res.string.scheduled_messages_empty), color = textColor)
                } else {
                    // The scroll state is supplied by the caller, so the scroll position is kept
                    // outside this composable.
                    LazyColumn(Modifier.fillMaxSize(), state = scheduledMessageScrollState) {
                        // Keying by messageId means a cancelled message removes exactly its own
                        // row. Send times are shown in the event's zone and formatted with the
                        // time format read from settings.
                        items(loadState.messages, key = { it.messageId }) { message ->
                            MessageCard(
                                message.title,
                                message.body,
                                stringResource(
                                    Res.string.scheduled_messages_send_time,
                                    message.displaySendTime(uiState.yearData.zoneId, subViewModel.timeFormat)
                                ),
                            ) {
                                // The tap only records the message; nothing is deleted until the
                                // dialog is confirmed. align(End) works because the card passes
                                // its ColumnScope.
                                TextButton(onClick = { messageToCancel = message }, modifier = Modifier.align(Alignment.End)) {
                                    Text(
                                        stringResource(Res.string.scheduled_messages_delete_button),
                                        color = MaterialTheme.customColorsPalette.linkBlue
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog is shown while a message is pending. Confirming cancels it and then clears the
    // pending message. Cancel, dismiss and the trailing lambda only clear it.
    messageToCancel?.let { message ->
        OkCancelDialog(
            title = stringResource(Res.string.scheduled_messages_delete_dialog_title),
            text = stringResource(Res.string.scheduled_messages_delete_dialog_message, message.title),
            confirmButtonText = Res.string.scheduled_messages_delete_button,
            onConfirmation = {
                accountViewModel.cancelScheduledMessage(uiState, message)
                messageToCancel = null
            },
            onCancelOrDismiss = { messageToCancel = null },
        ) { messageToCancel = null }
    }
}
