package data.account.model

import com.evdevio.database.YearDataLocal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

fun YearDataLocal.mapToDomain(): YearData {
    // Each list column holds JSON text, and a malformed value throws, failing the whole
    // conversion.
    val stageList = Json.decodeFromString(ListSerializer(Stage.serializer()), stageList)
    val tagColorList = Json.decodeFromString(ListSerializer(TagColor.serializer()), tagColorList)
    val dateList = Json.decodeFromString(ListSerializer(LocalDateTime.serializer()), dateList)
    val faqList = Json.decodeFromString(ListSerializer(Faq.serializer()), faqList)
    val additionalContentList = Json.decodeFromString(
        ListSerializer(AdditionalContentType.serializer()),
        additionalContentList
    )
    // Only directions may be null; a null column stays null instead of being decoded.
    val directions = directions?.let {
        Json.decodeFromString(Directions.serializer(), it)
    }

    // The single-stage flag is stored as a number: only 1 means true, any other value is false.
    return YearData(
        eventId = eventId,
        year = year.toInt(),
        stageList = stageList,
        dateList = dateList,
        tagColorList = tagColorList,
        mapUrl = mapUrl,
        directions = directions,
        additionalContentList = additionalContentList,
        faqList = faqList,
        timeZone =  TimeZone.of(timeZoneId),
        version=version,
        about = about,
        sponsorImageUrl = sponsorImageUrl,
        sponsorClickUrl = sponsorClickUrl,
        isForcedSingleStageView = isForcedSingleStageView == 1L
    )
}
