package data.publishedevents

import data.account.ResultOf
import data.publishedevents.models.PublishedEvent

/**
 * The events attendees can find: one published event per account.
 */
interface PublishedEventRepositoryApi {
    /** The account's published event; Success(null) when it has none. */
    suspend fun getPublishedEvent(accountId: String): ResultOf<PublishedEvent?>

    /** Published events whose name matches the search text. */
    suspend fun searchPublishedEvents(searchText: String): ResultOf<List<PublishedEvent>>

    suspend fun savePublishedEvent(publishedEvent: PublishedEvent): ResultOf<Unit>
}
