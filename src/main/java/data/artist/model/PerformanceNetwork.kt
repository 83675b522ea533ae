/*
 * Firestore form of a performance, with its times held as text.
 */
package data.artist.model

import data.DomainMapper
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * Performance.mapToFirestore fills startTime and endTime with LocalDateTime text, which
 * mapToDomain parses back, so both sides must keep that format.
 */
@Serializable
data class PerformanceNetwork(
    val performanceId: String = "",
    val accountId: String = "",
    val eventId: String = "",
    val stageKey: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val isDeleted: Boolean = false,
) : DomainMapper<Performance> {
    /** Parsing throws when a time is not an ISO-8601 local date-time. */
    override fun mapToDomain(vararg param: String): Performance = Performance(
        performanceId, accountId, eventId, stageKey, LocalDateTime.parse(startTime), LocalDateTime.parse(endTime), isDeleted
    )
}
