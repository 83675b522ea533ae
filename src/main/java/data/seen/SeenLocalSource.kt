/*
 * Backs the seen-performance API with the local SeenPerformance table.
 */
package data.seen

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.evdevio.database.SeenPerformanceQueries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SeenLocalSource(private val queries: SeenPerformanceQueries) : SeenLocalApi {
    /**
     * Re-emits the event's seen performance ids as a set whenever the table changes, querying on
     * Dispatchers.IO; duplicate ids collapse into one.
     */
    override fun observeSeen(eventId: String): Flow<Set<String>> =
        queries.selectByEvent(eventId).asFlow().mapToList(Dispatchers.IO).map { list -> list.map { it.performanceId }.toSet() }

    override fun toggleSeen(performanceId: String, eventId: String): Boolean = queries.toggle(performanceId, eventId)
}
