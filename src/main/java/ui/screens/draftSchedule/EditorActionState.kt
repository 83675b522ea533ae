package ui.screens.draftSchedule

import data.account.model.Stage
import data.artist.model.Artist
import models.DisplayPerformance

/** The editor or confirmation open over the draft schedule. */
sealed class EditorActionState {
    data object None : EditorActionState()

    /** stage null adds a new one. */
    data class EditStage(val stage: Stage?) : EditorActionState()

    /** artist null adds a new one. */
    data class EditArtist(val artist: Artist?) : EditorActionState()

    /**
     * A performance slot as typed: performance null adds a new one for artistId. Times are
     * "YYYY-MM-DD HH:MM" text; error is the reason the last save was refused.
     */
    data class EditPerformance(
        val performance: DisplayPerformance?,
        val artistId: String,
        val stageKey: String,
        val start: String,
        val end: String,
        val error: String? = null,
    ) : EditorActionState()

    /** Asks before originalPerformance and swapPerformance exchange their stages and times. */
    data class ShowSwapConfirmDialog(
        val originalPerformance: DisplayPerformance,
        val swapPerformance: DisplayPerformance,
    ) : EditorActionState()

    /** Asks before displayPerformance moves into slot (its stage and times). */
    data class ShowPlaceExistingPerformanceConfirmDialog(
        val displayPerformance: DisplayPerformance,
        val slot: EditPerformance,
    ) : EditorActionState()
}
