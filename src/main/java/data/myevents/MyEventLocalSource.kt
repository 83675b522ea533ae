/*
 * Stores the attendee's joined events in the local MyEvents table and exposes them as a live list.
 */
package data.myevents

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.evdevio.database.MyEventsQueries
import com.russhwolf.settings.Settings
import data.publishedevents.models.PublishedEvent
import data.publishedevents.models.mapToDomain
import di.MultiLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class MyEventLocalSource(
    private val myEventsQueries: MyEventsQueries,
    private val logger: MultiLogger,
    settings: Settings,
) : MyEventLocalApi {
    /**
     * Each table change re-runs selectAll on Dispatchers.IO and maps every row to a
     * PublishedEvent.
     */
    override fun observeMyEvents(): Flow<List<PublishedEvent>> =
        myEventsQueries.selectAll().asFlow().mapToList(Dispatchers.IO).map { list -> list.map { it.mapToDomain() } }

    /**
     * Insert and delete are plain blocking calls; MyEventRepository runs them inside loggedResult.
     */
    override fun insert(publishedEvent: PublishedEvent) {
        logger.d("Saving my event ${publishedEvent.eventId}")
        myEventsQueries.insert(publishedEvent.mapToLocal())
    }

    override fun delete(eventId: String) {
        logger.d("Removing my event $eventId")
        myEventsQueries.delete(eventId)
    }
}
