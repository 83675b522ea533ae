package data.myevents

import data.publishedevents.models.PublishedEvent
import kotlinx.coroutines.flow.Flow

/** The joined events in the live database. */
interface MyEventLocalApi {
    fun observeMyEvents(): Flow<List<PublishedEvent>>

    fun insert(publishedEvent: PublishedEvent)

    fun delete(eventId: String)
}
