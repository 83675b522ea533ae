package data.subscriptiontopics

import kotlinx.coroutines.flow.Flow

/** The notification topics the attendee subscribed to, per event, in the live database. */
interface SubscriptionTopicsLocalApi {
    fun observeTopics(eventId: String): Flow<List<String>>

    fun insert(eventId: String, topic: String)

    fun delete(eventId: String, topic: String)

    /** The event's topics, which are then deleted. */
    fun deleteByEvent(eventId: String): List<String>
}
