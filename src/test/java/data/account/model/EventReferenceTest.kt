/*
 * Tests how EventReference displays its dates, and the mapping of Account and PublishedEvent to
 * their Firestore and local forms and back.
 */
package data.account.model

import data.publishedevents.models.PublishedEvent
import data.publishedevents.models.mapToDomain
import kotlinx.datetime.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class EventReferenceTest {
    /**
     * Only the start and end vary between the events built here.
     */
    private fun event(start: LocalDateTime, end: LocalDateTime = start) = EventReference("e", start, end, TimeZone.of("America/Denver"), true)
    private val t = LocalDateTime(2025, 7, 4, 12, 0)

    /**
     * Equal start and end give one date, and a different end gives a range even on the same day.
     * The year is printed once, from the end, so 30 Dec 2025 to 2 Jan 2026 shows only 2026.
     */
    @Test
    fun `getInfoDisplayDate shows one day or a range with the end year`() = assertEquals(
        listOf("Jul 4 2025", "Jul 4 - Jul 4 2025", "Dec 30 - Jan 2 2026"),
        listOf(event(t), event(t, LocalDateTime(2025, 7, 4, 23, 0)), event(LocalDateTime(2025, 12, 30, 0, 0), LocalDateTime(2026, 1, 2, 0, 0))).map { it.getInfoDisplayDate() }
    )

    @Test
    fun `accounts with events and published events round-trip, bad zone refused`() {
        val account = Account("a", "Fest", "w", "s", "m", "b", "i", listOf("x"), listOf(event(t, LocalDateTime(2025, 7, 6, 1, 30))), true)
        // Equality after each round trip shows that no field is lost, including the nested event
        // list.
        assertEquals(account, account.mapToFirestore().mapToDomain())
        assertEquals(account, account.mapToLocal().mapToDomain())
        val published = PublishedEvent("a", "e", "Fest", "fest", listOf("f"), "i", "b", "ab", "w", listOf("x"), t.date, t.date, TimeZone.of("Asia/Tokyo"), "Tokyo, JP", "s", null, true, 3)
        assertEquals(published, published.mapToFirestore().mapToDomain())
        assertEquals(published, published.mapToLocal().mapToDomain())
        // A zone name that the time zone database does not know makes the mapping back to the
        // domain throw.
        assertThrows<Exception> { account.mapToFirestore().eventList[0].copy(timeZoneNameId = "Nowhere/City").mapToDomain() }
    }
}
