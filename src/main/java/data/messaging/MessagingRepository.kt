/*
 * Routes message operations to the remote store or the local database by isRemote. Refresh copies
 * the remote's sent messages into the database, while observation and seen marking use only the
 * database. Every call except observeMessages and setSentMessagesSeen runs inside result, which
 * logs an exception under the operation's name and returns it as Failure.
 */
package data.messaging

import com.russhwolf.settings.Settings
import common.TimeProvider
import data.account.ResultOf
import data.messaging.model.NotificationMessage
import di.MultiLogger
import kotlinx.coroutines.flow.Flow

class MessagingRepository(
    private val local: MessagingLocalApi,
    private val remote: MessagingRemoteApi,
    private val logger: MultiLogger,
    private val settings: Settings,
) : MessagingRepositoryApi {
    override suspend fun sendMessage(message: NotificationMessage, isRemote: Boolean): ResultOf<Unit> = result<Unit>("sendMessage") {
        // The local branch's count of new rows is dropped, since the result is Unit.
        if (isRemote) remote.addMessage(message) else local.insertMessages(listOf(message))
    }

    override suspend fun getScheduledMessages(eventId: String, isRemote: Boolean): ResultOf<List<NotificationMessage>> =
        result("getScheduledMessages") {
            val now = TimeProvider.getNowInstant()
            if (isRemote) {
                remote.getScheduledMessages(eventId, now)
            } else {
                // Mirrors the remote query: strictly after now, soonest first, using a single now
                // for the whole call.
                local.getMessages(eventId).filter { it.sendTime > now }.sortedBy { it.sendTime }
            }
        }

    override suspend fun deleteScheduledMessage(message: NotificationMessage, isRemote: Boolean): ResultOf<Unit> =
        result("deleteScheduledMessage") {
            if (isRemote) remote.deleteMessage(message) else local.deleteMessage(message)
        }

    override suspend fun refreshMessages(eventId: String): ResultOf<Int> = result("refreshMessages") {
        // A failure in either the fetch or the insert comes back as Failure. On success, the value
        // is the number of newly stored messages.
        local.insertMessages(remote.getSentMessages(eventId, TimeProvider.getNowInstant()))
    }

    override fun observeMessages(eventId: String): Flow<List<NotificationMessage>> = local.observeMessages(eventId)

    /**
     * This call is not wrapped in result, so a database error reaches the caller.
     */
    override suspend fun setSentMessagesSeen(eventId: String) = local.setSeen(eventId, TimeProvider.getNowInstant())

    private suspend fun <T> result(name: String, block: suspend () -> T): ResultOf<T> = try {
        ResultOf.Success(block())
    } catch (e: Exception) {
        logger.e("Error in $name", e)
        ResultOf.Failure(e)
    }
}
