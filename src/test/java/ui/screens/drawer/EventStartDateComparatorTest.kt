/*
 * Checks that EventStartDateComparator puts the latest start first. Each reference uses its date
 * as its event id, so sorting 2030-07-04, 2031-01-02 and 2030-07-05 must give 2031-01-02,
 * 2030-07-05, 2030-07-04.
 */
package ui.screens.drawer

import data.account.model.EventReference
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EventStartDateComparatorTest {
    @Test
    fun `latest events come first`() {
        val events = listOf("2030-07-04", "2031-01-02", "2030-07-05").map {
            EventReference(it, LocalDateTime.parse(it + "T10:00"), LocalDateTime.parse("2032-01-01T00:00"), TimeZone.UTC, true)
        }
        assertEquals(listOf("2031-01-02", "2030-07-05", "2030-07-04"), events.sortedWith(EventStartDateComparator()).map { it.eventId })
    }
}
