/*
 * Stores and queries an event's messages in Firestore, splitting them into sent and scheduled by
 * send time in epoch milliseconds.
 */
package data.messaging

import data.messaging.model.NotificationMessage
import data.messaging.model.NotificationMessageNetwork
import dev.gitlive.firebase.firestore.Direction
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.MultiLogger
import kotlinx.datetime.Instant

/** Messages are kept per event in "events/{eventId}/messages/{messageId}". */
class MessagingRemoteSource(
    private val firestore: FirebaseFirestore,
    private val logger: MultiLogger,
) : MessagingRemoteApi {
    private fun messages(eventId: String) = firestore.collection("events").document(eventId).collection("messages")

    override suspend fun addMessage(message: NotificationMessage) {
        // The document is named by messageId, so storing the same id again overwrites it.
        messages(message.eventId).document(message.messageId).set(message.mapToFirestore())
        logger.d("Message ${message.messageId} stored for event ${message.eventId}")
    }

    /**
     * At or before now counts as sent, and after now counts as scheduled. With now at 5000, a
     * message at 5000 is sent and one at 5001 is scheduled, so the two queries never overlap.
     */
    override suspend fun getSentMessages(eventId: String, now: Instant): List<NotificationMessage> =
        messages(eventId).where { "sendTime" lessThanOrEqualTo now.toEpochMilliseconds() }
            .orderBy("sendTime", Direction.DESCENDING).get()
            .documents.map { it.data<NotificationMessageNetwork>().mapToDomain() }

    /**
     * Messages read back carry isSeen false, since the network form holds no seen flag.
     */
    override suspend fun getScheduledMessages(eventId: String, now: Instant): List<NotificationMessage> =
        messages(eventId).where { "sendTime" greaterThan now.toEpochMilliseconds() }
            .orderBy("sendTime").get()
            .documents.map { it.data<NotificationMessageNetwork>().mapToDomain() }

    override suspend fun deleteMessage(message: NotificationMessage) {
        messages(message.eventId).document(message.messageId).delete()
    }
}
