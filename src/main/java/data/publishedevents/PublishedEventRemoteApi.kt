package data.publishedevents

import data.publishedevents.models.PublishedEvent

/** The published events at the remote, one per account; failures are thrown. */
interface PublishedEventRemoteApi {
    suspend fun getPublishedEvent(accountId: String): PublishedEvent?

    /** The events whose search list holds searchText (lowercase). */
    suspend fun searchPublishedEvents(searchText: String): List<PublishedEvent>

    /** Replaces the account's published event. */
    suspend fun savePublishedEvent(publishedEvent: PublishedEvent)
}
