/*
 * Turns a festival export payload into the app's models: the artist list and the year data for one
 * event year. The serializable FestivalExport carries the whole payload. toArtistList and
 * toYearData each read the shared event fields and the per-artist entries, and neither changes any
 * state. toYearData builds its date list from the start and end timestamps through getDateRange.
 */
package data.webexport

import data.account.model.AdditionalContentType
import data.account.model.Directions
import data.account.model.Faq
import data.account.model.Stage
import data.account.model.TagColor
import data.account.model.YearData
import data.artist.model.Artist
import data.artist.model.Performance
import extensions.plus
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable

/**
 * The fields with default values may be missing from decoded input, because kotlinx.serialization
 * treats a property with a default as optional.
 */
@Serializable
data class FestivalExport(
    val accountId: String,
    val eventId: String,
    val eventYear: Int,
    val yearDataVersion: Int,
    val artistVersion: Int,
    val festivalName: String,
    val startDate: String,
    val endDate: String,
    val timeZoneId: String,
    val about: String,
    val socialList: List<String>,
    val iconUrl: String?,
    val bannerUrl: String,
    val webpageUrl: String?,
    val merchUrl: String?,
    val ticketsUrl: String?,
    val mapUrl: String?,
    val supportEmail: String?,
    val stageList: List<Stage>,
    val tagColorList: List<TagColor> = emptyList(),
    val additionalPages: List<AdditionalContentType>,
    val directions: Directions?,
    val faqList: List<Faq>,
    val artistPerformanceList: List<ArtistPerformanceExport>,
    val isCommunityEvent: Boolean,
    val isShowAbout: Boolean,
    val isShowInfo: Boolean,
    val isShowFaq: Boolean,
    val isShowLineup: Boolean,
    val sponsorImageUrl: String? = null,
    val sponsorClickUrl: String? = null,
    val isForceSingleStageView: Boolean = false
) {
    /**
     * Each export entry becomes its own Artist with exactly one Performance, so an artist listed
     * in several entries becomes several Artist objects. The event id, year and account id come
     * from the enclosing export, and malformed start or end times make LocalDateTime.parse throw.
     */
    fun toArtistList() = artistPerformanceList.map {
        Artist(
            artistId = it.artistId,
            eventId = eventId,
            eventYear = eventYear,
            version = it.version,
            name = it.name,
            description = it.description,
            imageUrl = it.imageUrl,
            imageWidth = it.imageWidth,
            imageHeight = it.imageHeight,
            genreList = it.genreList,
            socialList = it.socialList,
            performanceList = listOf(
                Performance(
                    it.performanceId,
                    accountId,
                    eventId,
                    it.stageKey,
                    LocalDateTime.parse(it.startTime),
                    LocalDateTime.parse(it.endTime),
                    false,
                )
            ),
            isSendNotifications = it.isLatestChangeNotifiable,
        )
    }

    /**
     * TimeZone.of throws if timeZoneId is not a recognised zone. The Int yearDataVersion is
     * widened to Long for YearData.
     */
    fun toYearData() = YearData(
        eventId = eventId,
        year = eventYear,
        stageList = stageList,
        dateList = getDateRange(startDate, endDate),
        tagColorList = tagColorList,
        mapUrl = mapUrl,
        directions = directions,
        additionalContentTypeList = additionalPages,
        faqList = faqList,
        zoneId = TimeZone.of(timeZoneId),
        version = yearDataVersion.toLong(),
        about = about,
        sponsorImageUrl = sponsorImageUrl,
        sponsorClickUrl = sponsorClickUrl,
        isForcedSingleStageView = isForceSingleStageView,
    )

    // One entry per 24 hours from start up to and including end
    private fun getDateRange(startDate: String, endDate: String): List<LocalDateTime> {
        val start = LocalDateTime.parse(startDate)
        val end = LocalDateTime.parse(endDate)

        val result = mutableListOf<LocalDateTime>()
        var current = start
        // The check is inclusive, so an end equal to start gives one entry and an end before start
        // gives an empty list. For example, start 10:00 on day one and end 09:00 on day three give
        // entries on days one and two only.
        while (current <= end) {
            result.add(current)
            current = current.plus(24, DateTimeUnit.HOUR)
        }

        return result
    }
}
