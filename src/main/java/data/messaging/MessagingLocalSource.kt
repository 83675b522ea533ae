package data.messaging

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.evdevio.database.NotificationMessageQueries
import com.russhwolf.settings.Settings
import data.messaging.model.NotificationMessage
import data.messaging.model.mapToDomain
import di.MultiLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class MessagingLocalSource(
    private val logger: MultiLogger,
    private val notificationMessages: NotificationMessageQueries,
    private val settings: Settings,
) : MessagingLocalApi {
    override fun observeMessages(eventId: String): Flow<List<NotificationMessage>> =
        notificationMessages.selectByEvent(eventId).asFlow().mapToList(Dispatchers.IO)
            .map { list -> list.map { it.mapToDomain() } }

    override suspend fun getMessages(eventId: String): List<NotificationMessage> =
        notificationMessages.selectByEvent(eventId).executeAsList().map { it.mapToDomain() }

    override suspend fun insertMessages(messages: List<NotificationMessage>): Int =
        notificationMessages.transactionWithResult {
            messages.sumOf { notificationMessages.insert(it.mapToLocal()).value.toInt() }
        }

    // The table is cleared per event only, so the event's other messages are written back.
    override suspend fun deleteMessage(message: NotificationMessage) {
        logger.d("Deleting local message ${message.messageId}")
        notificationMessages.transaction {
            val kept = notificationMessages.selectByEvent(message.eventId).executeAsList()
                .filter { it.messageId != message.messageId }
            notificationMessages.deleteByEvent(message.eventId)
            kept.forEach { notificationMessages.insert(it) }
        }
    }

    override suspend fun setAllSeen(eventId: String) {
        notificationMessages.setAllSeen(eventId)
    }
}
