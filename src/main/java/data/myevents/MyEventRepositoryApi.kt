package data.myevents

import data.account.ResultOf
import data.publishedevents.models.PublishedEvent
import kotlinx.coroutines.flow.Flow

/** The events the attendee joined, and which of them the app opens. */
interface MyEventRepositoryApi {
    /** The joined events, again each time they change. */
    fun observeMyEvents(): Flow<List<PublishedEvent>>

    /** Joins the event (or refreshes the saved copy). */
    suspend fun addMyEvent(publishedEvent: PublishedEvent): ResultOf<Unit>

    suspend fun removeMyEvent(eventId: String): ResultOf<Unit>

    /** Makes the event the one the event home shows (settings "activeAccount" / "activeEventSelectedKey"). */
    fun setActiveEvent(publishedEvent: PublishedEvent)
}
