/*
 * Keeps an event's messages in the local NotificationMessage table. Reads and the live flow map
 * rows to domain messages, and batch inserts count the new rows. Deletion and seen marking go
 * through rewrite, which reloads the event's rows, applies a change and writes them all back
 * inside one transaction.
 */
package data.messaging

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.evdevio.database.NotificationMessageLocal
import com.evdevio.database.NotificationMessageQueries
import com.russhwolf.settings.Settings
import data.messaging.model.NotificationMessage
import data.messaging.model.mapToDomain
import di.MultiLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Instant

class MessagingLocalSource(
    private val logger: MultiLogger,
    private val notificationMessages: NotificationMessageQueries,
    private val settings: Settings,
) : MessagingLocalApi {
    /**
     * asFlow re-runs the query on each table change, and mapToList runs it on Dispatchers.IO.
     */
    override fun observeMessages(eventId: String): Flow<List<NotificationMessage>> =
        notificationMessages.selectByEvent(eventId).asFlow().mapToList(Dispatchers.IO)
            .map { list -> list.map { it.mapToDomain() } }

    override suspend fun getMessages(eventId: String): List<NotificationMessage> =
        notificationMessages.selectByEvent(eventId).executeAsList().map { it.mapToDomain() }

    override suspend fun insertMessages(messages: List<NotificationMessage>): Int =
        notificationMessages.transactionWithResult {
            // Summing each insert's reported row count gives the new-message total, all inside one
            // transaction.
            messages.sumOf { notificationMessages.insert(it.mapToLocal()).value.toInt() }
        }

    override suspend fun deleteMessage(message: NotificationMessage) {
        logger.d("Deleting local message ${message.messageId}")
        rewrite(message.eventId) { rows -> rows.filter { it.messageId != message.messageId } }
    }

    /**
     * Compares in epoch milliseconds. With until at 1000, rows sent at 900 or 1000 become seen,
     * while a row at 1500 keeps its flag.
     */
    override suspend fun setSeen(eventId: String, until: Instant) =
        rewrite(eventId) { rows -> rows.map { if (it.sentTime <= until.toEpochMilliseconds()) it.copy(isSeen = 1) else it } }

    // The table is only written per event, so its rows are written again as the change leaves them.
    private fun rewrite(eventId: String, change: (List<NotificationMessageLocal>) -> List<NotificationMessageLocal>) {
        notificationMessages.transaction {
            // The rows are read and changed before the delete, because after it the event has none
            // left to read.
            val rows = change(notificationMessages.selectByEvent(eventId).executeAsList())
            notificationMessages.deleteByEvent(eventId)
            rows.forEach { notificationMessages.insert(it) }
        }
    }
}
