/*
 * Reads, searches and writes published events in one Firestore collection, with one document per
 * account id.
 */
package data.publishedevents

import data.publishedevents.models.PublishedEvent
import data.publishedevents.models.PublishedEventNetwork
import dev.gitlive.firebase.firestore.CollectionReference

/** Published events as Firestore documents in events, each named by its account id. */
class PublishedEventRemoteSource(
    private val events: CollectionReference,
) : PublishedEventRemoteApi {
    override suspend fun getPublishedEvent(accountId: String): PublishedEvent? =
        events.document(accountId).get().takeIf { it.exists }?.data<PublishedEventNetwork>()?.mapToDomain()

    override suspend fun searchPublishedEvents(searchText: String): List<PublishedEvent> =
        events.where { "festivalSearch" contains searchText }.get().documents.map { it.data<PublishedEventNetwork>().mapToDomain() }

    override suspend fun savePublishedEvent(publishedEvent: PublishedEvent) {
        // set replaces the whole document, so the account's earlier event is gone.
        events.document(publishedEvent.accountId).set(publishedEvent.mapToFirestore())
    }
}
