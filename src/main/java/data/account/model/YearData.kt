/*
 * Holds one year of an event's settings and converts it between forms. mapToLocal turns it into a
 * database row. mapToFirestore turns it into the network model. The YearDataLocal.mapToDomain
 * extension rebuilds it from the row. For the row, each list and the directions are stored as JSON
 * text, and the extension decodes them with matching serializers, so a change to one side must be
 * mirrored on the other.
 */
package data.account.model

import com.evdevio.database.YearDataLocal
import data.LocalMapper
import di.JavaSerializable
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import kotlinx.datetime.serializers.TimeZoneSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The date list is serialized with the ISO-8601 LocalDateTime serializer and the zone with
 * TimeZoneSerializer, so the whole object can be encoded as JSON.
 */
@Serializable
data class YearData(
    val eventId: String,
    val year: Int,
    val stageList: List<Stage>,
    val dateList: List<@Serializable(with = LocalDateTimeIso8601Serializer::class) LocalDateTime>,
    val tagColorList: List<TagColor>,
    val mapUrl: String?,
    val directions: Directions?,
    val additionalContentTypeList: List<AdditionalContentType>,
    val faqList: List<Faq>,
    @Serializable(with = TimeZoneSerializer::class)
    val zoneId: TimeZone,
    val version: Long,
    val about: String,
    val sponsorImageUrl: String?,
    val sponsorClickUrl: String?,
    val isForcedSingleStageView: Boolean
) : JavaSerializable, FirestoreMapper<YearDataNetwork>,
    LocalMapper<YearDataLocal> {
    /**
     * The row key joins param[0] directly in front of eventId, so prefix "u1" and eventId "ev"
     * give "u1ev". Calling this with no arguments throws an index error. The boolean is stored as
     * 1L or 0L.
     */
    override fun mapToLocal(vararg param: String): YearDataLocal = YearDataLocal(
        param[0] + eventId,
        eventId,
        year.toLong(),
        stageList = Json.encodeToString(ListSerializer(Stage.serializer()), stageList),
        tagColorList = Json.encodeToString(ListSerializer(TagColor.serializer()), tagColorList),
        dateList = Json.encodeToString(ListSerializer(LocalDateTime.serializer()), dateList),
        mapUrl = mapUrl,
        faqList = Json.encodeToString(ListSerializer(Faq.serializer()), faqList),
        timeZoneId = zoneId.toString(),
        version = version,
        about = about,
        sponsorImageUrl = sponsorImageUrl,
        sponsorClickUrl = sponsorClickUrl,
        directions = directions?.let { Json.encodeToString(Directions.serializer(), it) },
        additionalContentList = Json.encodeToString(
            ListSerializer(AdditionalContentType.serializer()),
            additionalContentTypeList
        ),
        isForcedSingleStageView = if (isForcedSingleStageView) 1L else 0L
    )

    /**
     * Nested items are converted with their own mapToFirestore. Dates and the zone become strings
     * through toString, so dates leave in ISO form.
     */
    override fun mapToFirestore(vararg param: String): YearDataNetwork = YearDataNetwork(
        eventId,
        year,
        stageList.map { it.mapToFirestore() },
        tagColorList.map { it.mapToFirestore() },
        dateList.map { it.toString() },
        mapUrl,
        faqList.map { it.mapToFirestore() },
        zoneId.toString(),
        version,
        directions?.mapToFirestore(),
        about,
        additionalContentList = additionalContentTypeList.map { additionalContentType ->
            when (additionalContentType) {
                is AdditionalContentType.AdditionalContent -> additionalContentType.mapToFirestore()
                is AdditionalContentType.AdditionalContentWeb -> additionalContentType.mapToFirestore()
            }
        },
        isForcedSingleStageView = isForcedSingleStageView,
        sponsorClickUrl = sponsorClickUrl,
        sponsorImageUrl = sponsorImageUrl
    )

    companion object {
        // Builds a placeholder with empty lists, null URLs and directions, year 1900, version 1
        // and the device's current default time zone.
        fun createBlank(): YearData = YearData(
            "",
            1900,
            emptyList(),
            listOf(),
            emptyList(),
            null,
            null,
            listOf(),
            listOf(),
            TimeZone.currentSystemDefault(),
            1,
            "",
            sponsorImageUrl = null,
            sponsorClickUrl = null,
            isForcedSingleStageView = false
        )
    }
}

/**
 * Reverses mapToLocal by decoding every JSON column with the same list serializers used to write
 * it. Malformed text makes decodeFromString throw.
 */
fun YearDataLocal.mapToDomain(): YearData {
    val stageList = Json.decodeFromString(ListSerializer(Stage.serializer()), stageList)
    val tagColorList = Json.decodeFromString(ListSerializer(TagColor.serializer()), tagColorList)
    val dateList = Json.decodeFromString(ListSerializer(LocalDateTime.serializer()), dateList)
    val faqList = Json.decodeFromString(ListSerializer(Faq.serializer()), faqList)
    val additionalContentList = Json.decodeFromString(
        ListSerializer(AdditionalContentType.serializer()),
        additionalContentList
    )
    // A null column stays null instead of being decoded.
    val directions = directions?.let {
        Json.decodeFromString(Directions.serializer(), it)
    }

    return YearData(
        eventId = eventId,
        year = year.toInt(),
        stageList = stageList,
        dateList = dateList,
        tagColorList = tagColorList,
        mapUrl = mapUrl,
        directions = directions,
        additionalContentTypeList = additionalContentList,
        faqList = faqList,
        zoneId =  TimeZone.of(timeZoneId),
        version=version,
        about = about,
        sponsorImageUrl = sponsorImageUrl,
        sponsorClickUrl = sponsorClickUrl,
        isForcedSingleStageView = isForcedSingleStageView == 1L
    )
}
