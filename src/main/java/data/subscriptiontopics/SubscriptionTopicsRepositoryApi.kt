package data.subscriptiontopics

import data.account.ResultOf
import kotlinx.coroutines.flow.Flow

/**
 * The attendee's notification topics per event. An event's guest messages go to the topic named
 * by its eventId.
 */
interface SubscriptionTopicsRepositoryApi {
    /** The event's subscribed topics, again each time they change. */
    fun observeTopics(eventId: String): Flow<List<String>>

    suspend fun subscribe(eventId: String, topic: String): ResultOf<Unit>

    suspend fun unsubscribe(eventId: String, topic: String): ResultOf<Unit>

    /** Unsubscribes from every topic of the event. */
    suspend fun unsubscribeAll(eventId: String): ResultOf<Unit>
}
