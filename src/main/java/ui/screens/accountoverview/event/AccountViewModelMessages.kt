/*
 * Moves the account view model into the guest-messaging and scheduled-message states, and runs the
 * load and cancel calls for scheduled messages of the loaded event.
 */
package ui.screens.accountoverview.event

import androidx.lifecycle.viewModelScope
import data.messaging.model.NotificationMessage
import di.AppMode
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_generic_message
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.EventLoadedData
import ui.screens.messageguests.EventLookupData

/** The loaded event as the message screens address it; demo messages stay local. */
fun EventLoadedData.toEventLookupData(): EventLookupData = EventLookupData(
    loadedAccount.accountName,
    loadedAccount.accountId,
    yearData.eventId,
    yearData.zoneId.id,
    appMode is AppMode.Normal,
    loadedAccount.isCommunityEvent,
)

/**
 * Only switches the state, carrying over the event's loaded data.
 */
fun AccountViewModel.messageGuests(uiState: EventLoadedData) {
    _accountUiStateFlow.value = AccountUiState.MessageGuests(
        yearData = uiState.yearData,
        eventReference = uiState.eventReference,
        loadedAccount = uiState.loadedAccount,
        accountList = uiState.accountList,
        appMode = uiState.appMode,
        accountUsers = uiState.accountUsers,
    )
}

fun AccountViewModel.openScheduledMessages(uiState: EventLoadedData) {
    _accountUiStateFlow.value = AccountUiState.ScheduledMessageList(
        yearData = uiState.yearData,
        eventReference = uiState.eventReference,
        loadedAccount = uiState.loadedAccount,
        accountList = uiState.accountList,
        appMode = uiState.appMode,
        accountUsers = uiState.accountUsers,
    )
    // The list state is published before loading starts, so the screen shows while the load runs.
    loadScheduledMessages(uiState)
}

fun AccountViewModel.loadScheduledMessages(uiState: EventLoadedData) {
    // Runs in viewModelScope, so the work stops when the view model is cleared.
    viewModelScope.launch {
        scheduledNotificationsSubViewModel.load(uiState.toEventLookupData())
    }
}

fun AccountViewModel.cancelScheduledMessage(uiState: EventLoadedData, message: NotificationMessage) {
    viewModelScope.launch {
        // A false result from cancel shows the generic error; nothing else changes here.
        if (!scheduledNotificationsSubViewModel.cancel(uiState.toEventLookupData(), message)) {
            showError(Res.string.error_generic_message)
        }
    }
}
