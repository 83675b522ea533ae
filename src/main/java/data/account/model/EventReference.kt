/*
 * Holds an event's identifying details, its local start and end times with their time zone, and
 * its published flag, and converts them to the string-based network form or to a display date.
 */
package data.account.model

import extensions.toMonthDayString
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.serializers.TimeZoneSerializer
import kotlinx.serialization.Serializable

@Serializable
data class EventReference(
    val eventId: String,
    val startDate: LocalDateTime,
    val endDate: LocalDateTime,
    @Serializable(with = TimeZoneSerializer::class)
    val timeZoneId: TimeZone,
    val isPublished: Boolean
): FirestoreMapper<EventReferenceNetwork>{
    /**
     * Dates and the zone become strings through toString.
     */
    override fun mapToFirestore(vararg param: String): EventReferenceNetwork{
        return EventReferenceNetwork(
            eventId = eventId,
            startDate = startDate.toString(),
            endDate = endDate.toString(),
            timeZoneNameId = timeZoneId.toString(),
            isPublished = isPublished
        )
    }

    /**
     * Compares full date-times, so a same-day event with different start and end times still shows
     * a range; only the end year is shown.
     */
    fun getInfoDisplayDate(): String{
        return if (startDate == endDate) toMonthDayString(startDate) + " " + startDate.year
        else toMonthDayString(startDate) + " - " + toMonthDayString(endDate.date) + " " + endDate.year
    }
}
