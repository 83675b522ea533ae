/*
 * Holds the load state of an event's scheduled messages for AccountViewModel to drive. load resets
 * to Loading, fetches from the messaging repository, and stores Loaded or Failed. cancel deletes
 * one message and, on success, removes it from the loaded list. Neither method launches a
 * coroutine; the caller supplies the scope.
 */
package ui.screens.scheduledNotifications

import com.russhwolf.settings.Settings
import common.TimeFormat
import data.account.ResultOf
import data.messaging.MessagingRepositoryApi
import data.messaging.model.NotificationMessage
import ui.screens.settings.getTimeFormat
import di.MultiLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import ui.screens.messageguests.EventLookupData

/**
 * Loading covers the time before and during a fetch. Loaded may hold an empty list. Failed carries
 * no detail.
 */
sealed class ScheduledMessagesState {
    data object Loading : ScheduledMessagesState()
    data class Loaded(val messages: List<NotificationMessage>) : ScheduledMessagesState()
    data object Failed : ScheduledMessagesState()
}

/** The opened event's messages waiting for their send time, soonest first (AccountViewModel runs it). */
class ScheduledNotificationsSubViewModel(
    private val messagingRepository: MessagingRepositoryApi,
    private val logger: MultiLogger,
    private val settings: Settings,
) {
    /**
     * The flow starts as Loading, so the screen shows a spinner until the first load finishes.
     */
    private val _scheduledMessagesFlow = MutableStateFlow<ScheduledMessagesState>(ScheduledMessagesState.Loading)
    val scheduledMessagesFlow: StateFlow<ScheduledMessagesState> = _scheduledMessagesFlow

    /**
     * A custom getter reads settings on every access, so a changed time format shows on the next
     * recomposition.
     */
    val timeFormat: TimeFormat get() = settings.getTimeFormat()

    suspend fun load(eventLookupData: EventLookupData) {
        // Going back to Loading means a retry after Failed shows the spinner again.
        _scheduledMessagesFlow.value = ScheduledMessagesState.Loading
        // isRemote chooses between the remote service and the local database.
        val result = messagingRepository.getScheduledMessages(eventLookupData.eventId, eventLookupData.isRemote)
        _scheduledMessagesFlow.value = when (result) {
            is ResultOf.Success -> ScheduledMessagesState.Loaded(result.result)
            is ResultOf.Failure -> ScheduledMessagesState.Failed
        }
    }

    /** Cancels the message so it is never sent, and drops it from the list; false when that failed. */
    suspend fun cancel(eventLookupData: EventLookupData, message: NotificationMessage): Boolean =
        when (messagingRepository.deleteScheduledMessage(message, eventLookupData.isRemote)) {
            is ResultOf.Success -> {
                logger.i("Scheduled message ${message.messageId} cancelled")
                // Only a Loaded list is edited; in Loading or Failed the state stays as it is.
                // List minus drops the first element equal to message.
                _scheduledMessagesFlow.update { state ->
                    if (state is ScheduledMessagesState.Loaded) ScheduledMessagesState.Loaded(state.messages - message) else state
                }
                // True only after the repository reports success.
                true
            }
            is ResultOf.Failure -> false
        }
}
