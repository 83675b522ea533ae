/*
 * Passes seen-performance reads straight to the local source as a flow, and runs each toggle's
 * database write on the IO dispatcher.
 */
package data.seen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class SeenRepository(private val seenLocalApi: SeenLocalApi) : SeenRepositoryApi {
    override fun observeSeen(eventId: String): Flow<Set<String>> = seenLocalApi.observeSeen(eventId)

    override suspend fun toggleSeen(performanceId: String, eventId: String): Boolean =
        withContext(Dispatchers.IO) { seenLocalApi.toggleSeen(performanceId, eventId) }
}
