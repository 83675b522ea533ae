/*
 * Lets the organizer compose a message to an event's guests, either sent now or scheduled at a
 * typed time in the event's zone, and then see a confirmation. The title, body, scheduling choice,
 * send time, errors, processing state and sent message all come from a MessageGuestsViewModel
 * taken from Koin and collected as lifecycle-aware state. The screen forwards each edit to that
 * view model and reads its validity checks. AccountViewModel supplies the event state, the exit
 * back to the overview and the error display. MessageTextField draws each text field together with
 * its error line and length counter.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.russhwolf.settings.Settings
import common.TimeProvider
import data.messaging.model.displaySendTime
import ui.screens.settings.getTimeFormat
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_generic_message
import myapplication.shared.generated.resources.message_guests_blank_error
import myapplication.shared.generated.resources.message_guests_body_label
import myapplication.shared.generated.resources.message_guests_intro
import myapplication.shared.generated.resources.message_guests_schedule
import myapplication.shared.generated.resources.message_guests_schedule_button
import myapplication.shared.generated.resources.message_guests_scheduled_confirmation
import myapplication.shared.generated.resources.message_guests_send_button
import myapplication.shared.generated.resources.message_guests_send_now
import myapplication.shared.generated.resources.message_guests_send_time_error
import myapplication.shared.generated.resources.message_guests_send_time_label
import myapplication.shared.generated.resources.message_guests_sent_confirmation
import myapplication.shared.generated.resources.message_guests_title
import myapplication.shared.generated.resources.message_guests_title_label
import myapplication.shared.generated.resources.message_guests_too_long_error
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.ProcessingState
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.messageguests.MAX_MESSAGE_BODY_LENGTH
import ui.screens.messageguests.MAX_MESSAGE_TITLE_LENGTH
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.messageguests.MessageInputError
import ui.screens.messageguests.MessagesTopBar
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** The organizer writes a message to the event's guests and sends it now or schedules it. */
@Composable
fun EventMessageGuestsScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.MessageGuests,
    accountViewModel: AccountViewModel,
) {
    // Both the message view model and the settings come from Koin; settings are read only for the
    // time format of the scheduled confirmation.
    val viewModel = koinInject<MessageGuestsViewModel>()
    val settings = koinInject<Settings>()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The lookup data is rebuilt only when uiState changes, not on each recomposition.
    val eventLookupData = remember(uiState) { uiState.toEventLookupData() }
    val timeZone = uiState.yearData.zoneId
    // Remembering the lambda keeps one instance per view model and state, so BackHandler and the
    // top bar receive the same callback across recompositions.
    val onExit = remember(accountViewModel, uiState) { { accountViewModel.returnToOverview(uiState) } }
    val textColor = MaterialTheme.customColorsPalette.primaryTextColor
    // Back is intercepted only in single pane, with the same exit as the top bar.
    BackHandler(!isMultiPane, onExit)
    Scaffold(
        backgroundColor = if (isMultiPane) {
            MaterialTheme.customColorsPalette.artistBackgroundColor
        } else {
            MaterialTheme.customColorsPalette.pagerBackgroundColor
        },
        topBar = { MessagesTopBar(stringResource(Res.string.message_guests_title), onExit) },
    ) { paddingValues ->
        Box(Modifier.padding(paddingValues)) {
            SingleOrMultiPaneLayout(isMultiPane = isMultiPane, scrollState = rememberScrollState()) {
                Column(Modifier.padding(defaultMargin)) {
                    Text(stringResource(Res.string.message_guests_intro, uiState.loadedAccount.accountName), color = textColor)
                    SpacerHeight(defaultMargin)
                    // The title is single-line; its cap only feeds the counter, and the error
                    // shown comes from state.titleError. The body below works the same way with
                    // the body cap and bodyError.
                    MessageTextField(
                        state.title, viewModel::titleChanged, Res.string.message_guests_title_label,
                        MAX_MESSAGE_TITLE_LENGTH, state.titleError, singleLine = true
                    )
                    SpacerHeight(halfDefaultMargin)
                    MessageTextField(
                        state.body, viewModel::bodyChanged, Res.string.message_guests_body_label,
                        MAX_MESSAGE_BODY_LENGTH, state.bodyError, singleLine = false
                    )
                    SpacerHeight(halfDefaultMargin)
                    // Two options, send now (false) and schedule (true). Both the whole row and
                    // its radio button call scheduledChanged with that option's flag, and an
                    // option is marked when its flag equals state.isScheduled, so exactly one is
                    // marked at a time.
                    listOf(false to Res.string.message_guests_send_now, true to Res.string.message_guests_schedule)
                        .forEach { (isScheduled, text) ->
                            Row(
                                Modifier.fillMaxWidth().selectable(state.isScheduled == isScheduled) {
                                    viewModel.scheduledChanged(isScheduled)
                                },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                RadioButton(state.isScheduled == isScheduled, onClick = { viewModel.scheduledChanged(isScheduled) })
                                Text(stringResource(text), color = textColor)
                            }
                        }
                    // The send-time field is present only while scheduling is chosen.
                    if (state.isScheduled) {
                        // A blank field is never flagged, so the error appears only after typing;
                        // non-blank text is flagged whenever sendTimeError for the event's zone
                        // returns an error.
                        val isTimeError = state.sendTimeText.isNotBlank() && state.sendTimeError(timeZone) != null
                        TextField(
                            value = state.sendTimeText,
                            onValueChange = viewModel::sendTimeChanged,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(Res.string.message_guests_send_time_label, timeZone.id)) },
                            placeholder = { Text("2025-07-04 18:30") },
                            isError = isTimeError,
                            singleLine = true,
                            colors = NonBrandedTextFieldColors(),
                        )
                        if (isTimeError) {
                            Text(stringResource(Res.string.message_guests_send_time_error), color = MaterialTheme.colors.error)
                        }
                    }
                    SpacerHeight(defaultMargin)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Enabled only when isSendValid passes for the event's zone and nothing is
                        // processing, so a second send cannot start while one runs; a failure
                        // shows the generic error through the account view model.
                        Button(
                            onClick = {
                                viewModel.sendMessage(eventLookupData) { accountViewModel.showError(Res.string.error_generic_message) }
                            },
                            enabled = state.isSendValid(timeZone) && state.processingState is ProcessingState.NotProcessing,
                            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground),
                        ) {
                            // The label follows the scheduling choice, schedule or send.
                            Text(
                                stringResource(
                                    if (state.isScheduled) Res.string.message_guests_schedule_button else Res.string.message_guests_send_button
                                ),
                                color = MaterialTheme.customColorsPalette.toolbarIconColors,
                            )
                        }
                        // A small spinner sits beside the button only while the message is being
                        // processed.
                        if (state.processingState is ProcessingState.Processing) {
                            CircularProgressIndicator(Modifier.padding(start = defaultMargin).size(24.dp))
                        }
                    }
                    // After a send, a send time still in the future reads as scheduled, showing
                    // that time in the event's zone and the chosen time format; any other send
                    // time reads as sent. The comparison runs on each composition, so a later
                    // recomposition after the time has passed shows the sent text.
                    state.sentMessage?.let { sent ->
                        SpacerHeight(defaultMargin)
                        Text(
                            if (sent.sendTime > TimeProvider.getNowInstant()) {
                                stringResource(
                                    Res.string.message_guests_scheduled_confirmation,
                                    sent.displaySendTime(timeZone, settings.getTimeFormat())
                                )
                            } else {
                                stringResource(Res.string.message_guests_sent_confirmation)
                            },
                            color = textColor,
                        )
                    }
                }
            }
        }
    }
}

/** A message field with its length counter; the error shows once the field has text. */
@Composable
private fun MessageTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: StringResource,
    maxLength: Int,
    error: MessageInputError?,
    singleLine: Boolean,
) {
    // The field turns to its error look only when it has text and an error, so an empty form shows
    // no errors.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        isError = value.isNotEmpty() && error != null,
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 4,
        colors = NonBrandedTextFieldColors(),
    )
    Row {
        // TooLong gets its own message, and any other error uses the blank message.
        if (value.isNotEmpty() && error != null) {
            Text(
                stringResource(
                    if (error == MessageInputError.TooLong) Res.string.message_guests_too_long_error else Res.string.message_guests_blank_error
                ),
                color = MaterialTheme.colors.error,
            )
        }
        // The counter shows the current length over the cap; a 12-character value shows 12, a
        // slash and maxLength. The weight pushes it to the end of the row whether or not error
        // text is shown. Nothing in this function shortens the text, so the count is whatever
        // length the state holds.
        Text(
            "${value.length}/$maxLength",
            modifier = Modifier.weight(1f),
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            textAlign = TextAlign.End,
        )
    }
}
