package models

import androidx.compose.ui.graphics.Color
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import common.states.AlarmState
import common.states.FavoriteState
import data.account.model.YearData
import data.artist.model.Artist
import data.artist.model.Performance
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.plus
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.datetime.toInstant
import ui.elements.artist.SeenState

/**
 * One performance joined with its artist and stage, as the schedule shows it. Colours are hex
 * text; tagColor is set when one of the artist's genres has a tag colour. conflicts holds the
 * performances that overlap this one on its stage while a draft is edited.
 */
data class DisplayPerformance(
    val performanceId: String,
    val artistId: String,
    val eventId: String,
    val artistName: String,
    val artistDescription: String,
    val artistImageUrl: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val genreList: List<String>,
    val socialList: List<String>,
    val stageKey: String,
    val stageName: String,
    val stageColor: String,
    val tagColor: String?,
    val dayOfWeek: String,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime,
    val startInstant: Instant,
    val endInstant: Instant,
    val favoriteState: FavoriteState,
    val alarmState: AlarmState,
    val seenState: SeenState,
    val isDeleted: Boolean,
    val conflicts: List<DisplayPerformance> = emptyList(),
) {
    val stageComposeColor: Color = RGB(stageColor).toComposeColor()
    val tagComposeColor: Color? = tagColor?.let { RGB(it).toComposeColor() }

    companion object {
        /** The grey of a performance whose stage no longer exists. */
        private const val MISSING_STAGE_COLOR = "#808080"

        /**
         * Joins a performance with its artist and its stage in yearData. The day of week is that of
         * the festival day (24 hours from an entry of yearData.dateList) the performance starts in,
         * blank when it starts in none; a missing stage leaves the stage name blank.
         */
        fun create(
            artist: Artist,
            performance: Performance,
            yearData: YearData,
            favoriteState: FavoriteState,
            alarmState: AlarmState,
            seenState: SeenState,
        ): DisplayPerformance {
            val stage = yearData.stageList.find { it.key == performance.stageKey }
            val startInstant = performance.startTime.toInstant(yearData.zoneId)
            val festivalDay = yearData.dateList.lastOrNull {
                val dayStart = it.toInstant(yearData.zoneId)
                startInstant >= dayStart && startInstant < dayStart.plus(24, DateTimeUnit.HOUR)
            }
            return DisplayPerformance(
                performanceId = performance.performanceId,
                artistId = artist.artistId,
                eventId = performance.eventId,
                artistName = artist.name,
                artistDescription = artist.description,
                artistImageUrl = artist.imageUrl,
                imageWidth = artist.imageWidth,
                imageHeight = artist.imageHeight,
                genreList = artist.genreList,
                socialList = artist.socialList,
                stageKey = performance.stageKey,
                stageName = stage?.name ?: "",
                stageColor = stage?.color ?: MISSING_STAGE_COLOR,
                tagColor = yearData.tagColorList.firstOrNull { it.tag in artist.genreList }?.color,
                dayOfWeek = festivalDay?.dayOfWeek?.name?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "",
                startTime = performance.startTime,
                endTime = performance.endTime,
                startInstant = startInstant.toDeprecatedInstant(),
                endInstant = performance.endTime.toInstant(yearData.zoneId).toDeprecatedInstant(),
                favoriteState = favoriteState,
                alarmState = alarmState,
                seenState = seenState,
                isDeleted = performance.isDeleted,
            )
        }
    }
}
