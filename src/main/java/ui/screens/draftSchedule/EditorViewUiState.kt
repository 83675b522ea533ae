package ui.screens.draftSchedule

import data.account.model.YearData
import data.artist.model.Artist

/** The draft schedule being edited. */
sealed class EditorViewUiState {
    data object Loading : EditorViewUiState()

    /** The draft's year data (stages, dates) and its artists with their performances. */
    data class Editing(val yearData: YearData, val artists: List<Artist>) : EditorViewUiState()
}
