/*
 * Fronts the joined-events table and records which event the app opens. Writes go through
 * loggedResult with the event id in the label, while observation passes the local flow through
 * unchanged.
 */
package data.myevents

import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.account.loggedResult
import data.publishedevents.models.PublishedEvent
import di.MultiLogger
import kotlinx.coroutines.flow.Flow

class MyEventRepository(
    private val local: MyEventLocalApi,
    private val logger: MultiLogger,
    private val settings: Settings,
) : MyEventRepositoryApi {
    override fun observeMyEvents(): Flow<List<PublishedEvent>> = local.observeMyEvents()

    override suspend fun addMyEvent(publishedEvent: PublishedEvent): ResultOf<Unit> =
        loggedResult(logger, "addMyEvent ${publishedEvent.eventId}") { local.insert(publishedEvent) }

    override suspend fun removeMyEvent(eventId: String): ResultOf<Unit> =
        loggedResult(logger, "removeMyEvent $eventId") { local.delete(eventId) }

    override fun setActiveEvent(publishedEvent: PublishedEvent) {
        // Account and event are written as a pair taken from the same event, and neither write is
        // wrapped in a ResultOf.
        settings.putString("activeAccount", publishedEvent.accountId)
        settings.putString("activeEventSelectedKey", publishedEvent.eventId)
    }
}
