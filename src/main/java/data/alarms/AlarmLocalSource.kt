/*
 * Backs AlarmLocalApi with the SQLDelight alarm queries and hands back performance ids only.
 */
package data.alarms

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.evdevio.database.AlarmQueries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AlarmLocalSource(private val queries: AlarmQueries) : AlarmLocalApi {
    /**
     * Re-runs the query on each change to the alarm table and emits the ids as a set, so a
     * repeated id appears once.
     */
    override fun observeAlarms(eventId: String): Flow<Set<String>> =
        queries.selectByEvent(eventId).asFlow().mapToList(Dispatchers.IO).map { list -> list.map { it.performanceId }.toSet() }

    /**
     * A one-off read on the calling thread that keeps the query's order.
     */
    override fun getAlarms(eventId: String): List<String> = queries.selectByEvent(eventId).executeAsList().map { it.performanceId }

    override fun insert(performanceId: String, eventId: String) {
        queries.insert(performanceId, eventId)
    }

    override fun delete(performanceId: String) {
        // Deletes by performance id alone, whatever event the alarm was stored under.
        queries.delete(performanceId)
    }

    override fun deleteByEvent(eventId: String) {
        queries.deleteByEvent(eventId)
    }
}
