/*
 * Holds one year of event data in serialized form, with defaults for most absent fields, and
 * builds the domain YearData from it. mapToDomain runs each nested list through its own mapper,
 * parses the date strings and the zone id, then assembles the result; a parse failure stops the
 * whole mapping.
 */
package data.account.model

import data.DomainMapper
import extensions.mapListToDomain
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable

@Serializable
data class YearDataNetwork(
    val eventId: String = "",
    val year: Int = 0,
    val stageList: List<StageNetwork> = listOf(),
    val tagColorList: List<TagColorNetwork> = listOf(),
    val dateList: List<String> = listOf(),
    val mapUrl: String? = null,
    val faqList: List<FaqNetwork> = listOf(),
    val zoneId: String = "",
    val version: Long = 1L,
    val directions: DirectionsNetwork?,
    val about: String?,
    val additionalContentList: List<AdditionalContentTypeNetwork> = listOf(),
    val sponsorImageUrl: String? = null,
    val sponsorClickUrl: String? = null,
    val isForcedSingleStageView: Boolean = false,
) : DomainMapper<YearData> {
    override fun mapToDomain(vararg param: String): YearData {
        val mappedStageList = stageList.mapListToDomain()
        val mappedTagColorList = tagColorList.mapListToDomain()
        // Each entry must be an ISO-8601 local date-time such as 2024-06-01T18:00, because
        // LocalDateTime.parse throws on any other text.
        val mappedDateList = dateList.map { LocalDateTime.parse(it) }
        val mappedFaqList = faqList.mapListToDomain()

        // TimeZone.of takes a region id or a fixed offset and throws for an unknown id.
        val timeZoneId = TimeZone.of(zoneId)

        // Order is kept, one mapped item per input item, and the smart cast in each branch calls
        // that subtype's own mapToDomain.
        val mappedAdditionalContentList = additionalContentList.map { additionalContentTypeNetwork ->
            when (additionalContentTypeNetwork) {
                is AdditionalContentTypeNetwork.AdditionalContentNetwork -> {
                    additionalContentTypeNetwork.mapToDomain()
                }

                is AdditionalContentTypeNetwork.AdditionalContentWebNetwork -> {
                    additionalContentTypeNetwork.mapToDomain()
                }
            }
        }

        // A null about becomes empty text, while null directions stay null.
        return YearData(
            eventId = eventId,
            year = year,
            stageList = mappedStageList,
            dateList = mappedDateList,
            tagColorList = mappedTagColorList,
            mapUrl = mapUrl,
            directions = directions?.mapToDomain(),
            additionalContentTypeList = mappedAdditionalContentList,
            faqList = mappedFaqList,
            zoneId = timeZoneId,
            version = version,
            about = about ?: "",
            sponsorImageUrl = sponsorImageUrl,
            sponsorClickUrl = sponsorClickUrl,
            isForcedSingleStageView = isForcedSingleStageView
        )
    }
}
