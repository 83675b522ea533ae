package data.subscriptiontopics

import com.russhwolf.settings.Settings
import data.account.ResultOf
import di.MultiLogger
import di.SubscriptionTopicHelper
import kotlinx.coroutines.flow.Flow

class SubscriptionTopicsRepository(
    private val local: SubscriptionTopicsLocalApi,
    private val helper: SubscriptionTopicHelper,
    private val logger: MultiLogger,
    private val settings: Settings,
) : SubscriptionTopicsRepositoryApi {
    override fun observeTopics(eventId: String): Flow<List<String>> = local.observeTopics(eventId)

    override suspend fun subscribe(eventId: String, topic: String): ResultOf<Unit> = catching("subscribe to $topic") {
        helper.subscribe(topic)
        local.insert(eventId, topic)
    }

    override suspend fun unsubscribe(eventId: String, topic: String): ResultOf<Unit> = catching("unsubscribe from $topic") {
        helper.unsubscribe(topic)
        local.delete(eventId, topic)
    }

    override suspend fun unsubscribeAll(eventId: String): ResultOf<Unit> = catching("unsubscribe from $eventId") {
        local.deleteByEvent(eventId).forEach { helper.unsubscribe(it) }
    }

    private fun catching(action: String, block: () -> Unit): ResultOf<Unit> = try {
        ResultOf.Success(block())
    } catch (e: Exception) {
        logger.e("Could not $action", e)
        ResultOf.Failure(e)
    }
}
