/*
 * Turns an event reference received from the network, with dates and time zone held as text, into
 * the domain EventReference. Each string is parsed into its typed value during the mapping.
 */
package data.account.model

import data.DomainMapper
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable

@Serializable
data class EventReferenceNetwork(
    val eventId: String,
    val startDate: String,
    val endDate: String,
    val timeZoneNameId: String = "",
    val isPublished: Boolean=false,
) : DomainMapper<EventReference> {

    /**
     * Both date strings go through LocalDateTime.parse, so they must be ISO-8601 local date-times
     * such as 2020-05-01T10:00. The zone name goes through TimeZone.of. Any text that cannot be
     * parsed throws, and no partial result is returned.
     */
    override fun mapToDomain(vararg param: String): EventReference = EventReference(
        eventId = eventId,
        startDate = LocalDateTime.parse(startDate),
        endDate = LocalDateTime.parse(endDate),
        timeZoneId = TimeZone.of(timeZoneNameId),
        isPublished=isPublished
    )
}
