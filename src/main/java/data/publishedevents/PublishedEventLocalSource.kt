/*
 * Caches published events locally, replacing an account's rows whenever it saves a new one.
 */
package data.publishedevents

import com.evdevio.database.PublishedEventsQueries
import data.publishedevents.models.PublishedEvent
import data.publishedevents.models.mapToDomain
import di.MultiLogger

class PublishedEventLocalSource(
    private val queries: PublishedEventsQueries,
    private val logger: MultiLogger,
) : PublishedEventLocalApi {
    override fun getPublishedEvent(accountId: String): PublishedEvent? =
        queries.selectByAccount(accountId).executeAsList().firstOrNull()?.mapToDomain()

    /**
     * Loads and maps every cached row, then keeps those whose list holds searchText as a whole
     * element. With the terms summer and fest, summer matches but sum does not.
     */
    override fun searchPublishedEvents(searchText: String): List<PublishedEvent> =
        queries.selectAll().executeAsList().map { it.mapToDomain() }.filter { searchText in it.festivalSearch }

    override fun savePublishedEvent(publishedEvent: PublishedEvent) = queries.transaction {
        logger.d("Caching published event ${publishedEvent.eventId} of ${publishedEvent.accountId}")
        // Deleting first inside the transaction leaves only the new row for the account.
        queries.selectByAccount(publishedEvent.accountId).executeAsList().forEach { queries.delete(it.eventId) }
        queries.insert(publishedEvent.mapToLocal())
    }
}
