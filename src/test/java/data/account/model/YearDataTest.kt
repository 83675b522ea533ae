/*
 * Checks that YearData comes back equal from the network form, after a real JSON encode and
 * decode, and from the local database form. Both runs use a year with every optional part set and
 * a plain copy without directions or the single-stage flag. The test also pins the local
 * encodings, and the rule by which AdditionalContent.isContentEmpty treats a page.
 */
package data.account.model

import data.account.model.AdditionalContentType.*
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class YearDataTest {
    @Test
    fun `year data survives the network and local forms, with null directions and the single-stage flag`() {
        val year = YearData(
            "e1", 2030, listOf(Stage("s1", "Main", "#FF0000")), listOf(LocalDateTime(2030, 7, 4, 12, 0)),
            listOf(TagColor("rock", "#00FF00")), "https://m", Directions(Address("1 Main", "Oslo", country = "NO"), "Gate"),
            listOf(AdditionalContent("Info", listOf(HeaderAndContent("h", "c"))), AdditionalContentWeb("Web", "https://w")),
            listOf(Faq("q", "a")), TimeZone.of("Europe/Oslo"), 3, "About", "https://s", "https://c", true,
        )
        val plain = year.copy(directions = null, isForcedSingleStageView = false)
        for (y in listOf(year, plain)) {
            // The network form goes through actual JSON, so the test fails if a field cannot be
            // serialised, not only if the mapping is wrong.
            assertEquals(y, Json.decodeFromString<YearDataNetwork>(Json.encodeToString(y.mapToFirestore())).mapToDomain())
            assertEquals(y, y.mapToLocal("live").mapToDomain())
        }
        // The local id is the prefix given to mapToLocal followed by the event id, so live plus e1
        // gives livee1.
        assertEquals("livee1", year.mapToLocal("live").id)
        // The local form stores the flag as a Long, 1 for true and 0 for false.
        assertEquals(1L, year.mapToLocal("").isForcedSingleStageView)
        assertEquals(0L, plain.mapToLocal("").isForcedSingleStageView)
        assertNull(plain.mapToLocal("").directions)
        // A network record with no about text maps to an empty string.
        assertEquals("", YearDataNetwork(directions = null, about = null, zoneId = "UTC").mapToDomain().about)
    }

    @Test
    fun `a page is empty without entries or with any blank entry`() {
        // An entry counts as blank only when both its header and its content are blank, so h with
        // empty content is filled, and so is an empty header with content c. A single blank entry,
        // such as a space and a newline, makes the whole page empty.
        val filled = HeaderAndContent("h", "")
        assertTrue(AdditionalContent().isContentEmpty())
        assertTrue(AdditionalContent.createEmptyEntry().isContentEmpty())
        assertTrue(AdditionalContent(additionalContent = listOf(filled, HeaderAndContent(" ", "\n"))).isContentEmpty())
        assertFalse(AdditionalContent(additionalContent = listOf(filled, HeaderAndContent("", "c"))).isContentEmpty())
    }
}
