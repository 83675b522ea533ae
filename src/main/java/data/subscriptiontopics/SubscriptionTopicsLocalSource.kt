/*
 * Keeps each event's notification topics in SQLDelight queries. observeTopics re-runs the event's
 * select on the IO dispatcher whenever the table changes and maps the rows to topic names. insert
 * and delete log at debug level before writing.
 */
package data.subscriptiontopics

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.evdevio.database.SubscriptionTopicQueries
import di.MultiLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SubscriptionTopicsLocalSource(
    private val logger: MultiLogger,
    private val subscriptionQueries: SubscriptionTopicQueries,
) : SubscriptionTopicsLocalApi {
    override fun observeTopics(eventId: String): Flow<List<String>> =
        subscriptionQueries.selectByEvent(eventId).asFlow().mapToList(Dispatchers.IO).map { list -> list.map { it.topic } }

    override fun insert(eventId: String, topic: String) {
        logger.d("Subscribed to $topic of $eventId")
        subscriptionQueries.insert(eventId, topic)
    }

    override fun delete(eventId: String, topic: String) {
        logger.d("Unsubscribed from $topic of $eventId")
        subscriptionQueries.delete(eventId, topic)
    }

    /**
     * Reading and deleting inside one transaction means a topic inserted between the two steps
     * cannot be deleted without also being returned to the caller.
     */
    override fun deleteByEvent(eventId: String): List<String> = subscriptionQueries.transactionWithResult {
        subscriptionQueries.selectByEvent(eventId).executeAsList().map { it.topic }
            .also { subscriptionQueries.deleteByEvent(eventId) }
    }
}
