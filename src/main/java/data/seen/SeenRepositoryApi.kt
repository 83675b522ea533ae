package data.seen

import kotlinx.coroutines.flow.Flow

/** The performances the attendee marked as seen (live database). */
interface SeenRepositoryApi {
    /** The ids of the event's seen performances. */
    fun observeSeen(eventId: String): Flow<Set<String>>

    /** Returns whether the performance is now seen. */
    suspend fun toggleSeen(performanceId: String, eventId: String): Boolean
}
