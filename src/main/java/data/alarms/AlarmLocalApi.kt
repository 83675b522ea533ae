/*
 * Stores which performances have an alarm, keyed by event so that one event's alarms can be read
 * or cleared together.
 */
package data.alarms

import kotlinx.coroutines.flow.Flow

interface AlarmLocalApi {
    fun observeAlarms(eventId: String): Flow<Set<String>>

    fun getAlarms(eventId: String): List<String>

    fun insert(performanceId: String, eventId: String)

    fun delete(performanceId: String)

    fun deleteByEvent(eventId: String)
}
