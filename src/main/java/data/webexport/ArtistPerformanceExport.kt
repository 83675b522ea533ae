package data.webexport

import kotlinx.serialization.Serializable

/**
 * One performance of the web export with its artist's details; times are ISO-8601 local
 * date-times.
 */
@Serializable
data class ArtistPerformanceExport(
    val artistId: String,
    val version: Long,
    val name: String,
    val description: String,
    val imageUrl: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val genreList: List<String>,
    val socialList: List<String>,
    val performanceId: String,
    val stageKey: String,
    val startTime: String,
    val endTime: String,
    val isLatestChangeNotifiable: Boolean,
)
