package data.artist.model

import data.account.model.FirestoreMapper
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * One slot of an artist on a stage. A deleted performance is kept, flagged, so the change can be
 * shown and published.
 */
@Serializable
data class Performance(
    val performanceId: String,
    val accountId: String,
    val eventId: String,
    val stageKey: String,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime,
    val isDeleted: Boolean,
) : FirestoreMapper<PerformanceNetwork> {
    /** Times are sent as their ISO-8601 text. */
    override fun mapToFirestore(vararg param: String): PerformanceNetwork = PerformanceNetwork(
        performanceId, accountId, eventId, stageKey, startTime.toString(), endTime.toString(), isDeleted
    )
}
