/*
 * Checks that getPlayingState counts the start as playing and the end as not. One second before
 * the start and exactly at the end give NotPlaying, while the start and one second before the end
 * give Playing.
 */
package ui.elements.artist

import kotlinx.datetime.Instant
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import ui.elements.artist.PlayingState.NotPlaying
import ui.elements.artist.PlayingState.Playing
import kotlin.time.Duration.Companion.seconds

class PlayingStateTest {
    @Test
    fun `playing from the start up to but not at the end`() {
        val start = Instant.parse("2030-07-04T20:00:00Z")
        val end = Instant.parse("2030-07-04T21:00:00Z")
        assertEquals(listOf(NotPlaying, Playing, Playing, NotPlaying),
            listOf(start - 1.seconds, start, end - 1.seconds, end).map { PlayingState.getPlayingState(it, start, end) })
    }
}
