package data.messaging

import data.messaging.model.NotificationMessage
import kotlinx.datetime.Instant

/** The event's messages in Firestore. Failures are thrown. */
interface MessagingRemoteApi {
    suspend fun addMessage(message: NotificationMessage)

    /** Messages sent by now, newest first. */
    suspend fun getSentMessages(eventId: String, now: Instant): List<NotificationMessage>

    /** Messages to be sent after now, soonest first. */
    suspend fun getScheduledMessages(eventId: String, now: Instant): List<NotificationMessage>

    suspend fun deleteMessage(message: NotificationMessage)
}
