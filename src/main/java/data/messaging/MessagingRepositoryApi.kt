package data.messaging

import data.account.ResultOf
import data.messaging.model.NotificationMessage
import kotlinx.coroutines.flow.Flow

/**
 * Messages from an event's organizers to its guests. isRemote false (demo content) keeps them in
 * the local database only and never reaches the remote store.
 */
interface MessagingRepositoryApi {
    /** Stores the message for the guests: sent at once, or scheduled when its send time is later. */
    suspend fun sendMessage(message: NotificationMessage, isRemote: Boolean): ResultOf<Unit>

    /** The event's messages whose send time is still to come, soonest first. */
    suspend fun getScheduledMessages(eventId: String, isRemote: Boolean): ResultOf<List<NotificationMessage>>

    /** Cancels a scheduled message before it is sent. */
    suspend fun deleteScheduledMessage(message: NotificationMessage, isRemote: Boolean): ResultOf<Unit>

    /** Fetches the event's sent messages into the local database, keeping seen flags; returns how many were new. */
    suspend fun refreshMessages(eventId: String): ResultOf<Int>

    /** The event's locally stored messages, newest first, again on each change. */
    fun observeMessages(eventId: String): Flow<List<NotificationMessage>>

    /** Marks the event's messages sent by now as seen. */
    suspend fun setSentMessagesSeen(eventId: String)
}
