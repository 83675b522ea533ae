/*
 * Converts a published event from its domain form to the Firestore form and to the local row, and
 * rebuilds the domain form from that row. Both outgoing forms turn the date, zone and flag types
 * into plain values. The row mapper parses each of them back, so any change to one side's format
 * must be matched on the other.
 */
package data.publishedevents.models

import com.evdevio.database.PublishedEventLocal
import data.LocalMapper
import data.account.model.FirestoreMapper
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * An event as attendees find and join it. festivalSearch holds the lowercase search terms of its
 * name; minimumAppVersion is the oldest app version that can open it.
 */
data class PublishedEvent(
    val accountId: String,
    val eventId: String,
    val accountName: String,
    val festivalShortName: String,
    val festivalSearch: List<String>,
    val imageUrl: String,
    val bannerUrl: String,
    val about: String,
    val websiteUrl: String,
    val socialList: List<String>,
    val startDate: LocalDate,
    val endDate: LocalDate,
    val timeZoneId: TimeZone,
    val shortLocation: String,
    val sponsorImageUrl: String?,
    val sponsorClickUrl: String?,
    val isCommunityEvent: Boolean,
    val minimumAppVersion: Int,
) : FirestoreMapper<PublishedEventNetwork>, LocalMapper<PublishedEventLocal> {
    /**
     * LocalDate text is zero-padded year-month-day, which LocalDate.parse reads back on the other
     * side. The zone travels as its id.
     */
    override fun mapToFirestore(vararg param: String): PublishedEventNetwork = PublishedEventNetwork(
        accountId, eventId, accountName, festivalShortName, festivalSearch, imageUrl, bannerUrl, about,
        websiteUrl, socialList, startDate.toString(), endDate.toString(), timeZoneId.id, shortLocation,
        sponsorImageUrl, sponsorClickUrl, isCommunityEvent, minimumAppVersion
    )

    /** The lists are stored as JSON text, dates as ISO text and the flag as 1 or 0. */
    override fun mapToLocal(vararg param: String): PublishedEventLocal = PublishedEventLocal(
        accountId, eventId, accountName, festivalShortName,
        Json.encodeToString(ListSerializer(String.serializer()), festivalSearch), imageUrl, bannerUrl, about,
        websiteUrl, Json.encodeToString(ListSerializer(String.serializer()), socialList),
        startDate.toString(), endDate.toString(), timeZoneId.id, shortLocation, sponsorImageUrl,
        sponsorClickUrl, if (isCommunityEvent) 1L else 0L, minimumAppVersion.toLong()
    )
}

/**
 * Throws on a list column that is not a JSON string array, a malformed date or an unknown zone id.
 * The community flag is true only for 1, and the sponsor fields stay null when absent.
 */
fun PublishedEventLocal.mapToDomain(): PublishedEvent = PublishedEvent(
    accountId, eventId, accountName, festivalShortName,
    Json.decodeFromString(ListSerializer(String.serializer()), festivalSearch), imageUrl, bannerUrl, about,
    websiteUrl, Json.decodeFromString(ListSerializer(String.serializer()), socialList),
    LocalDate.parse(startDate), LocalDate.parse(endDate), TimeZone.of(timeZoneId), shortLocation,
    sponsorImageUrl, sponsorClickUrl, isCommunityEvent == 1L, minimumAppVersion.toInt()
)
