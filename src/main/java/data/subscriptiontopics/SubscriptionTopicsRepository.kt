/*
 * Pairs each subscription change at the messaging helper with the matching local row, and wraps
 * every call in loggedResult with an action label.
 */
package data.subscriptiontopics

import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.account.loggedResult
import di.MultiLogger
import di.SubscriptionTopicHelper
import kotlinx.coroutines.flow.Flow

class SubscriptionTopicsRepository(
    private val local: SubscriptionTopicsLocalApi,
    private val helper: SubscriptionTopicHelper,
    private val logger: MultiLogger,
    settings: Settings,
) : SubscriptionTopicsRepositoryApi {
    override fun observeTopics(eventId: String): Flow<List<String>> = local.observeTopics(eventId)

    override suspend fun subscribe(eventId: String, topic: String): ResultOf<Unit> = loggedResult(logger, "subscribe $topic") {
        // The helper call runs first, so if it throws, the local row is never written.
        helper.subscribe(topic)
        local.insert(eventId, topic)
    }

    override suspend fun unsubscribe(eventId: String, topic: String): ResultOf<Unit> = loggedResult(logger, "unsubscribe $topic") {
        helper.unsubscribe(topic)
        local.delete(eventId, topic)
    }

    override suspend fun unsubscribeAll(eventId: String): ResultOf<Unit> = loggedResult(logger, "unsubscribeAll $eventId") {
        // The local rows are deleted before any helper call, so if one unsubscribe throws, the
        // topics after it in the list are not unsubscribed but are no longer stored.
        local.deleteByEvent(eventId).forEach { helper.unsubscribe(it) }
    }
}
