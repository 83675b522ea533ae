/*
 * Checks FestivalActiveState.getFestivalActiveState for a year whose dates sit in New York time,
 * by swapping the shared TimeProvider.clock for fixed instants.
 */
package common.states

import common.TimeProvider
import data.account.model.YearData
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import common.states.FestivalActiveState.Active
import common.states.FestivalActiveState.NotActive
import common.states.FestivalNotActiveState.AfterFestival
import common.states.FestivalNotActiveState.BeforeFestival

class FestivalActiveStateTest {
    /**
     * TimeProvider.clock is global, so without this reset later tests would keep reading the last
     * fixed instant.
     */
    @AfterEach
    fun resetClock() {
        TimeProvider.clock = Clock.System
    }

    @Test
    fun `before, each day in the event's zone, gaps between dates, after`() {
        // The festival days start at 10:00 New York time, which is 14:00 UTC in July, on the 4th,
        // 5th and 8th.
        val year = YearData.createBlank().copy(zoneId = TimeZone.of("America/New_York"),
            dateList = listOf("04", "05", "08").map { LocalDateTime.parse("2030-07-${it}T10:00") })
        // 04T13:59 is 09:59 local, before the start; 04T14:00 opens day 0; 05T13:59 is still day
        // 0; 05T14:00 opens day 1; 07T12:00 falls in the gap and reads as before; 08T14:00 opens
        // day 2; 09T14:01 is after.
        val states = listOf("04T13:59", "04T14:00", "05T13:59", "05T14:00", "07T12:00", "08T14:00", "09T14:01").map {
            TimeProvider.clock = object : Clock { override fun now() = Instant.parse("2030-07-$it:00Z") }
            FestivalActiveState.getFestivalActiveState(year, TimeProvider)
        }
        val before = NotActive(BeforeFestival)
        assertEquals(listOf(before, Active(0), Active(0), Active(1), before, Active(2), NotActive(AfterFestival)), states)
        // A blank year, which has no dates, counts as before the festival.
        assertEquals(before, FestivalActiveState.getFestivalActiveState(YearData.createBlank(), TimeProvider))
    }
}
