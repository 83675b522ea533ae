package data.publishedevents

import data.publishedevents.models.PublishedEvent

/** The published events cached in the live database, one per account. */
interface PublishedEventLocalApi {
    fun getPublishedEvent(accountId: String): PublishedEvent?

    /** The cached events whose search list holds searchText (lowercase). */
    fun searchPublishedEvents(searchText: String): List<PublishedEvent>

    /** Caches the event in place of the account's earlier one. */
    fun savePublishedEvent(publishedEvent: PublishedEvent)
}
