/*
 * Firestore form of a published event, converted to the domain form by mapToDomain.
 */
package data.publishedevents.models

import data.DomainMapper
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable

/**
 * A published event as stored in Firestore; dates are ISO text ("2025-07-04") and the zone its id.
 * Parsing throws on a malformed date or an unknown zone.
 */
@Serializable
data class PublishedEventNetwork(
    val accountId: String = "",
    val eventId: String = "",
    val accountName: String = "",
    val festivalShortName: String = "",
    val festivalSearch: List<String> = listOf(),
    val imageUrl: String = "",
    val bannerUrl: String = "",
    val about: String = "",
    val websiteUrl: String = "",
    val socialList: List<String> = listOf(),
    val startDate: String = "",
    val endDate: String = "",
    val timeZoneId: String = "",
    val shortLocation: String = "",
    val sponsorImageUrl: String? = null,
    val sponsorClickUrl: String? = null,
    val isCommunityEvent: Boolean = false,
    val minimumAppVersion: Int = 0,
) : DomainMapper<PublishedEvent> {
    /**
     * The defaults let a document that lacks fields still deserialize. Lists, the nullable sponsor
     * fields, the flag and minimumAppVersion pass straight across. Only the two dates and the zone
     * are parsed, so a bad value in any one of them fails the mapping of the whole event.
     */
    override fun mapToDomain(vararg param: String): PublishedEvent = PublishedEvent(
        accountId, eventId, accountName, festivalShortName, festivalSearch, imageUrl, bannerUrl, about,
        websiteUrl, socialList, LocalDate.parse(startDate), LocalDate.parse(endDate), TimeZone.of(timeZoneId),
        shortLocation, sponsorImageUrl, sponsorClickUrl, isCommunityEvent, minimumAppVersion
    )
}
