/*
 * Tests how a FestivalExport becomes YearData and an artist list. The export helper fixes every
 * field except the end time and the performance entries, with the start at 2025-07-04T10:00 in
 * Oslo time.
 */
package data.webexport

import data.account.model.Stage
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FestivalExportTest {
    private fun export(end: String, vararg entries: ArtistPerformanceExport) = FestivalExport(
        "acc", "ev", 2025, 3, 1, "Fest", "2025-07-04T10:00", end, "Europe/Oslo", "About", emptyList(), null, "", null, null, null, null, null,
        listOf(Stage("s", "Main", "#0F82AF")), emptyList(), emptyList(), null, emptyList(), entries.toList(), false, true, true, true, true,
    )

    @Test
    fun `year data has a date per 24 hours up to and including the end, at the start's time of day`() {
        // takeLast(11) keeps the month, day and time, as in 07-04T10:00.
        val dates = { end: String -> export(end).toYearData().dateList.map { it.toString().takeLast(11) } }
        // Dates step 24 hours from the start while they are not after the end. An end at 06T10:00
        // gives three dates, one minute earlier gives two, an end equal to the start gives one,
        // and an end before the start gives none.
        assertEquals(listOf("07-04T10:00", "07-05T10:00", "07-06T10:00"), dates("2025-07-06T10:00"))
        assertEquals(listOf("07-04T10:00", "07-05T10:00"), dates("2025-07-06T09:59"))
        assertEquals(listOf("07-04T10:00"), dates("2025-07-04T10:00"))
        assertEquals(emptyList<String>(), dates("2025-07-04T09:00"))
        val y = export("2025-07-04T10:00").toYearData()
        // The export's version 3 comes out as the Long 3.
        assertEquals(listOf("ev", 2025, 3L, TimeZone.of("Europe/Oslo"), "Main", "About"), listOf(y.eventId, y.year, y.version, y.zoneId, y.stageList.single().name, y.about))
    }

    @Test
    fun `each exported performance becomes its own artist with that one performance`() {
        // The second field, 4, becomes the artist's version, and the last flag is copied to
        // isSendNotifications.
        val entry = ArtistPerformanceExport("a1", 4, "Band", "", "", 0, 0, listOf("rock"), emptyList(), "p1", "s", "2025-07-04T21:00", "2025-07-04T22:30", true)
        // The two entries share artistId a1 but are not merged: each yields an artist of its own
        // with one performance.
        val artists = export("2025-07-05T10:00", entry, entry.copy(performanceId = "p2", isLatestChangeNotifiable = false)).toArtistList()
        assertEquals(listOf("a1" to true, "a1" to false), artists.map { it.artistId to it.isSendNotifications })
        val a = artists.first()
        val p = a.performanceList.single()
        // The account and event ids come from the export, the times are parsed as local
        // date-times, and the performance is not deleted.
        assertEquals(
            listOf("ev", 2025, 4L, "Band", "p1", "acc", "ev", "s", LocalDateTime(2025, 7, 4, 21, 0), LocalDateTime(2025, 7, 4, 22, 30), false),
            listOf(a.eventId, a.eventYear, a.version, a.name, p.performanceId, p.accountId, p.eventId, p.stageKey, p.startTime, p.endTime, p.isDeleted),
        )
    }
}
