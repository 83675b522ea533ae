/*
 * Edits the slot held in an EditPerformance state. The local fields start from that state and
 * reset whenever the view model supplies a new one, for example one that carries a save error.
 * Save, and placing an existing performance, pass the view model a copy of the state with the
 * typed values, so checking those values and writing the error text happen there. A new slot picks
 * its artist from the draft's artists, while an existing performance shows its artist fixed. The
 * bottom picker offers the day's other performances, either to place into this new slot or to swap
 * with the performance being edited.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import extensions.toDisplayTime
import models.DisplayPerformance
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_add_performance
import myapplication.shared.generated.resources.draft_edit_performance
import myapplication.shared.generated.resources.draft_performance_artist
import myapplication.shared.generated.resources.draft_performance_end
import myapplication.shared.generated.resources.draft_performance_stage
import myapplication.shared.generated.resources.draft_performance_start
import myapplication.shared.generated.resources.draft_place_existing
import myapplication.shared.generated.resources.draft_swap_with
import org.jetbrains.compose.resources.stringResource
import ui.screens.FestivalDay
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorActionState
import ui.screens.draftSchedule.EditorViewUiState

/**
 * A performance's slot: the artist (new performances only), stage, start and end. A new slot can
 * take an existing performance instead; an existing performance can swap with another.
 */
@Composable
fun EditPerformanceDialog(
    draftViewModel: DraftViewModel,
    uiState: EditorViewUiState.Editing,
    edit: EditorActionState.EditPerformance,
    festivalDay: FestivalDay,
    isProcessing: Boolean,
) {
    // Keyed on edit: when the view model replaces the state, these fields take that state's
    // values.
    var artistId by remember(edit) { mutableStateOf(edit.artistId) }
    var stageKey by remember(edit) { mutableStateOf(edit.stageKey) }
    var start by remember(edit) { mutableStateOf(edit.start) }
    var end by remember(edit) { mutableStateOf(edit.end) }
    // Read when clicked, so the last keystrokes are in.
    fun typed() = edit.copy(artistId = artistId, stageKey = stageKey, start = start, end = end)
    // The performance being edited is left out, so it cannot be offered as a swap with itself.
    val others = festivalDay.allPerformancesForConflictChecks.filter { it.performanceId != edit.performance?.performanceId }
    // Each entry reads as artist · stage · weekday start time, with the time in the festival's
    // time format, so entries with the same artist can be told apart.
    val performanceText = { performance: DisplayPerformance -> "${performance.artistName} · ${performance.stageName} · ${performance.dayOfWeek} ${performance.startTime.toDisplayTime(festivalDay.timeFormat)}" }
    // Only a save in progress disables Save. Empty or badly formed fields are still sent, and the
    // refusal comes back as edit.error.
    DraftEditDialog(
        title = stringResource(if (edit.performance == null) Res.string.draft_add_performance else Res.string.draft_edit_performance),
        isSaveEnabled = !isProcessing,
        onSave = { draftViewModel.savePerformance(uiState, typed()) },
        onDismiss = { draftViewModel.openEditor(EditorActionState.None) },
    ) {
        if (edit.performance == null) {
            // Artists are listed by name, ignoring case. The label shows the name of the chosen
            // artistId, or nothing if no artist has that id.
            DraftPicker(
                stringResource(Res.string.draft_performance_artist), uiState.artists.find { it.artistId == artistId }?.name ?: "",
                uiState.artists.sortedBy { it.name.lowercase() }, { it.name }
            ) { artistId = it.artistId }
        } else {
            Text(edit.performance.artistName, color = MaterialTheme.customColorsPalette.primaryTextColor, fontWeight = FontWeight.Bold)
        }
        // Stages are listed in the year data's order. If stageKey matches no stage, the label
        // shows no name.
        DraftPicker(
            stringResource(Res.string.draft_performance_stage), uiState.yearData.stageList.find { it.key == stageKey }?.name ?: "",
            uiState.yearData.stageList, { it.name }
        ) { stageKey = it.key }
        // The times are free text. Nothing here checks their format before Save.
        DraftTextField(start, Res.string.draft_performance_start) { start = it }
        DraftTextField(end, Res.string.draft_performance_end) { end = it }
        // The reason the last save was refused. It stays until a new state without an error
        // replaces this one.
        edit.error?.let { Text(it, color = MaterialTheme.customColorsPalette.conflictColor) }
        if (edit.performance == null) {
            // Passes typed(), so the stage and times the user has entered now are the slot the
            // chosen performance moves into, not the ones the dialog opened with.
            DraftPicker(stringResource(Res.string.draft_place_existing), "", others, performanceText) {
                draftViewModel.placeExistingPerformance(uiState, typed(), it)
            }
        } else {
            // The swap uses the stored performance, not the typed fields, so unsaved changes to
            // stage or time play no part in it.
            DraftPicker(stringResource(Res.string.draft_swap_with), "", others, performanceText) {
                draftViewModel.swapPerformance(edit.performance, it)
            }
        }
    }
}
