package data.messaging

import data.messaging.model.NotificationMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

/** The event messages cached in the live database, with the attendee's seen flag. */
interface MessagingLocalApi {
    /** Newest first, again on each change. */
    fun observeMessages(eventId: String): Flow<List<NotificationMessage>>

    suspend fun getMessages(eventId: String): List<NotificationMessage>

    /** Messages already stored keep their seen flag; returns how many were new. */
    suspend fun insertMessages(messages: List<NotificationMessage>): Int

    suspend fun deleteMessage(message: NotificationMessage)

    /** Marks the event's messages sent until then as seen; later (scheduled) ones stay unseen. */
    suspend fun setSeen(eventId: String, until: Instant)
}
