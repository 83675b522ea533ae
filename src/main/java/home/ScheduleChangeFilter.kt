package home

import common.TimeProvider
import data.messaging.MessagingRepositoryApi
import data.messaging.model.NotificationMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Splits an event's stored messages by their send time: only those whose time has come count as
 * sent (demo content also stores the scheduled ones locally).
 */
class ScheduleChangeFilter(
    private val messagingApi: MessagingRepositoryApi,
    private val timeProvider: TimeProvider,
) {
    /** The event's messages sent by now, newest first. */
    fun sentMessages(eventId: String): Flow<List<NotificationMessage>> =
        messagingApi.observeMessages(eventId).map { messages ->
            val now = timeProvider.getNowInstant()
            messages.filter { it.sendTime <= now }
        }

    /** Whether a sent message of the event is not seen yet. */
    fun isUnreadMessage(eventId: String): Flow<Boolean> =
        sentMessages(eventId).map { messages -> messages.any { !it.isSeen } }
}
