/*
 * Edits the start, end and time zone of an event, either a new one or an existing one. The screen
 * holds only which picker dialog is open; each pick goes to updateEventDates, and the values shown
 * come back through uiState. The date and time pickers each change one part of a LocalDateTime and
 * fill in the other part, while the zone picker keeps the dates and swaps the zone. The Save check
 * compares against the edited event's stored values, so an unchanged edit cannot be saved.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import common.TimeProvider
import ui.screens.settings.getTimeFormat
import extensions.toDisplayTime
import extensions.toMonthDayString
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_new_event_button_text
import myapplication.shared.generated.resources.dialog_ok
import myapplication.shared.generated.resources.event_details_title
import myapplication.shared.generated.resources.event_end_label
import myapplication.shared.generated.resources.event_pick_date
import myapplication.shared.generated.resources.event_pick_time
import myapplication.shared.generated.resources.event_start_label
import myapplication.shared.generated.resources.event_time_zone_label
import myapplication.shared.generated.resources.event_time_zone_search
import myapplication.shared.generated.resources.event_unable_to_save_date_error_message
import myapplication.shared.generated.resources.event_unable_to_save_date_error_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.OkDialog
import ui.elements.SimpleTextButton
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.AddEditEventType
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.accountoverview.account.contentTextSize
import ui.screens.accountoverview.account.headerFontSize
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** Which date-time field a picker dialog is changing. */
private enum class EventTimeField { Start, End }

/**
 * A new event's, or an event's, start and end (date and time, in the event's zone) and time zone.
 * Save asks the view model, which refuses an end not after the start with the invalid-dates dialog.
 */
@Composable
fun AddOrEditEventScreenContent(
    uiState: AddEditEventType,
    isMultiPane: Boolean,
    accountViewModel: AccountViewModel,
    onExit: () -> Unit,
) {
    // Null when adding. For an edit, it holds the stored values that the Save check compares
    // against.
    val editedEvent = (uiState as? AccountUiState.EditEvent)?.eventReference
    // Either date may be null until picked; the buttons then show the pick labels.
    val startDate = uiState.startDate
    val endDate = uiState.endDate
    // The chooser shows this dialog for an edited event.
    if (uiState is AccountUiState.AddNewEvent && uiState.isChosenDatesInvalid()) {
        // Dismissal is reported to the view model together with the current state.
        OkDialog(
            title = Res.string.event_unable_to_save_date_error_title,
            message = Res.string.event_unable_to_save_date_error_message,
        ) {
            accountViewModel.invalidDateDialogDismissed(uiState)
        }
    }
    // Null means no date picker is open; otherwise it names the field the open picker changes. The
    // time picker flag below works the same way.
    var datePickerField by remember { mutableStateOf<EventTimeField?>(null) }
    var timePickerField by remember { mutableStateOf<EventTimeField?>(null) }
    var isTimeZonePickerOpen by remember { mutableStateOf(false) }
    // Replaces only the given field and passes the other one and the current zone on unchanged.
    // For End, the start goes through as it is, even while it is still null.
    val changeField: (EventTimeField, LocalDateTime) -> Unit = { field, value ->
        accountViewModel.updateEventDates(
            uiState,
            if (field == EventTimeField.Start) value else startDate,
            if (field == EventTimeField.End) value else endDate,
            uiState.timeZone,
        )
    }

    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(if (editedEvent == null) Res.string.account_add_new_event_button_text else Res.string.event_details_title),
        saveState = uiState.processingState,
        scaffoldState = rememberScaffoldState(),
        dataValidityCheck = object : DataValidityCheck() {
            // Save needs both dates. A new event needs nothing more; an edit also needs the start,
            // the end or the zone to differ from the stored event, so changing only the zone is
            // enough. The order of the two dates is not tested here.
            override fun isSaveValid() = startDate != null && endDate != null && (editedEvent == null ||
                startDate != editedEvent.startDate || endDate != editedEvent.endDate || uiState.timeZone != editedEvent.timeZoneId)
        },
        onSaveButtonClick = {
            if (startDate != null && endDate != null) accountViewModel.saveEvent(uiState, startDate, endDate)
        },
        returnToOverview = onExit,
    ) {
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, isEditState = true, displayTitle = true, scrollState = rememberScrollState()) {
            // Read from settings on each composition of the content.
            val timeFormat = accountViewModel.settings.getTimeFormat()
            // The same header and two buttons are drawn for the start and then for the end.
            listOf(EventTimeField.Start to startDate, EventTimeField.End to endDate).forEach { (field, value) ->
                Text(
                    stringResource(if (field == EventTimeField.Start) Res.string.event_start_label else Res.string.event_end_label),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = headerFontSize,
                )
                Row {
                    // A set date shows toMonthDayString, a space and the year; a null date shows
                    // the pick-date label.
                    PickerButton(value?.let { toMonthDayString(it) + " " + it.year } ?: stringResource(Res.string.event_pick_date)) {
                        datePickerField = field
                    }
                    // The time uses the user's time format; a null value shows the pick-time
                    // label.
                    PickerButton(value?.toDisplayTime(timeFormat) ?: stringResource(Res.string.event_pick_time)) {
                        timePickerField = field
                    }
                }
                SpacerHeight(defaultMargin)
            }
            Text(
                stringResource(Res.string.event_time_zone_label),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = headerFontSize,
            )
            // The zone is shown by its id.
            PickerButton(uiState.timeZone.id) { isTimeZonePickerOpen = true }
        }
    }

    datePickerField?.let { field ->
        val current = if (field == EventTimeField.Start) startDate else endDate
        // The picker opens on the field's current date, or with nothing selected.
        EventDatePicker(current?.date, { datePickerField = null }) { date ->
            // A new date keeps the chosen time; the first pick starts at noon.
            changeField(field, LocalDateTime(date, current?.time ?: LocalTime(12, 0)))
        }
    }
    timePickerField?.let { field ->
        val current = if (field == EventTimeField.Start) startDate else endDate
        // The picker opens on the field's current time, or on its own default.
        EventTimePicker(current?.time, { timePickerField = null }) { time ->
            // A time without a date yet takes today's date in the event's zone.
            changeField(field, LocalDateTime(current?.date ?: TimeProvider.getLocalDate(uiState.timeZone), time))
        }
    }
    if (isTimeZonePickerOpen) {
        // Only the zone changes. The dates pass on as the same local values, so 10:00 stays 10:00
        // in the new zone rather than being converted.
        TimeZonePicker({ isTimeZonePickerOpen = false }) { zone ->
            accountViewModel.updateEventDates(uiState, startDate, endDate, zone)
        }
    }
}

/**
 * A text button in the account screens' secondary color and content size, used for every picker
 * field.
 */
@Composable
private fun PickerButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(text, color = MaterialTheme.customColorsPalette.secondaryTextColor, fontSize = contentTextSize)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EventDatePicker(date: LocalDate?, onDismiss: () -> Unit, onDatePicked: (LocalDate) -> Unit) {
    // The picker counts in UTC milliseconds of the day's start.
    val state = rememberDatePickerState(initialSelectedDateMillis = date?.atStartOfDayIn(TimeZone.UTC)?.toEpochMilliseconds())
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            SimpleTextButton({
                // The chosen milliseconds are turned back into a date in UTC, the same zone used
                // to set them, so the day cannot shift by the device's offset. With nothing
                // selected, OK only closes the dialog.
                state.selectedDateMillis?.let { onDatePicked(Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.UTC).date) }
                onDismiss()
            }, stringResource(Res.string.dialog_ok))
        },
    ) {
        DatePicker(state)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EventTimePicker(time: LocalTime?, onDismiss: () -> Unit, onTimePicked: (LocalTime) -> Unit) {
    // With no time set yet, the picker starts at 12:00.
    val state = rememberTimePickerState(initialHour = time?.hour ?: 12, initialMinute = time?.minute ?: 0)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            SimpleTextButton({
                // Only the hour and minute are kept, so the seconds in the result are zero.
                onTimePicked(LocalTime(state.hour, state.minute))
                onDismiss()
            }, stringResource(Res.string.dialog_ok))
        },
        text = { TimeInput(state) },
        containerColor = MaterialTheme.customColorsPalette.dialogBackground,
    )
}

/** All zones, narrowed by what is typed ("Europe/Ber"). */
@Composable
private fun TimeZonePicker(onDismiss: () -> Unit, onZonePicked: (TimeZone) -> Unit) {
    var search by remember { mutableStateOf("") }
    // The zone list is read and sorted once per dialog.
    val zoneIds = remember { TimeZone.availableZoneIds.sorted() }
    // OK only closes the dialog; a zone is chosen by tapping its row.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { SimpleTextButton(onDismiss, stringResource(Res.string.dialog_ok)) },
        text = {
            Column {
                TextField(
                    value = search,
                    onValueChange = { search = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(Res.string.event_time_zone_search)) },
                    singleLine = true,
                    colors = NonBrandedTextFieldColors(),
                )
                SpacerHeight(halfDefaultMargin)
                // A fixed 360dp height bounds the scrolling list inside the dialog.
                LazyColumn(modifier = Modifier.height(360.dp)) {
                    // The search is trimmed and matched anywhere in the id, ignoring case: new_y
                    // matches America/New_York, and an empty search lists every zone.
                    items(zoneIds.filter { it.contains(search.trim(), ignoreCase = true) }) { zoneId ->
                        Text(
                            zoneId,
                            modifier = Modifier.fillMaxWidth().clickable {
                                // The id comes from availableZoneIds, the same source the list was
                                // built from; the dialog closes right after the pick.
                                onZonePicked(TimeZone.of(zoneId))
                                onDismiss()
                            }.padding(vertical = halfDefaultMargin),
                            color = MaterialTheme.customColorsPalette.primaryTextColor,
                        )
                    }
                }
            }
        },
        containerColor = MaterialTheme.customColorsPalette.dialogBackground,
    )
}
