package data.messaging.model

import data.DomainMapper
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** A message as stored in Firestore: sendTime in epoch milliseconds, so queries can range over it. */
@Serializable
data class NotificationMessageNetwork(
    val messageId: String = "",
    val eventId: String = "",
    val title: String = "",
    val body: String = "",
    val sendTime: Long = 0,
) : DomainMapper<NotificationMessage> {
    override fun mapToDomain(vararg param: String): NotificationMessage =
        NotificationMessage(messageId, eventId, title, body, Instant.fromEpochMilliseconds(sendTime))
}
