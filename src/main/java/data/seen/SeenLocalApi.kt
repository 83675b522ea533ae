/*
 * Tracks which performances of an event the attendee has marked seen.
 */
package data.seen

import kotlinx.coroutines.flow.Flow

interface SeenLocalApi {
    fun observeSeen(eventId: String): Flow<Set<String>>

    fun toggleSeen(performanceId: String, eventId: String): Boolean
}
