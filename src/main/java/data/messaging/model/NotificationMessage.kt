package data.messaging.model

import com.evdevio.database.NotificationMessageLocal
import common.TimeFormat
import data.LocalMapper
import data.account.model.FirestoreMapper
import extensions.toDisplayTime
import extensions.toMonthDayString
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A message to an event's guests. A send time after now means it is scheduled; once the time has
 * passed it counts as sent. isSeen is the attendee's own flag, kept only locally.
 */
data class NotificationMessage(
    val messageId: String,
    val eventId: String,
    val title: String,
    val body: String,
    val sendTime: Instant,
    val isSeen: Boolean = false,
) : FirestoreMapper<NotificationMessageNetwork>, LocalMapper<NotificationMessageLocal> {
    override fun mapToFirestore(vararg param: String): NotificationMessageNetwork =
        NotificationMessageNetwork(messageId, eventId, title, body, sendTime.toEpochMilliseconds())

    /** Title and body share the row's message column as JSON. */
    override fun mapToLocal(vararg param: String): NotificationMessageLocal = NotificationMessageLocal(
        messageId, eventId, Json.encodeToString(MessageText.serializer(), MessageText(title, body)),
        sendTime.toEpochMilliseconds(), if (isSeen) 1L else 0L
    )
}

@Serializable
private data class MessageText(val title: String, val body: String)

fun NotificationMessageLocal.mapToDomain(): NotificationMessage {
    val text = Json.decodeFromString(MessageText.serializer(), message)
    return NotificationMessage(messageId, eventId, text.title, text.body, Instant.fromEpochMilliseconds(sentTime), isSeen == 1L)
}

/** "Jul 4, 9:05 PM": the send time in the event's zone. */
fun NotificationMessage.displaySendTime(timeZone: TimeZone, timeFormat: TimeFormat): String =
    sendTime.toLocalDateTime(timeZone).let { "${toMonthDayString(it)}, ${it.toDisplayTime(timeFormat)}" }

