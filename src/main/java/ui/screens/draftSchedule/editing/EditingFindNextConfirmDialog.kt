/*
 * Renders a confirmation dialog that previews one performance and asks whether to add it. OK calls
 * confirmSaveAndFindNext, while Cancel and any outside dismissal both call cancelConfirmFindNext.
 * Each call gets the same editing state and pending-dialog state, unchanged. The dialog holds no
 * state, so what happens next is decided in DraftViewModel.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import common.TimeFormat

import kotlinx.datetime.Clock

import models.customColorsPalette

import ui.elements.artist.ArtistTimeRow
import ui.screens.artists.EditMode
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorActionState
import ui.screens.draftSchedule.EditorViewUiState

import unnamed.ArtistListType

/**
 * Both parameters are passed straight through to the view model. The function has no visibility
 * flag, so the dialog only goes away when its caller stops composing it after one of those calls.
 */
@Composable
fun EditingFindNextConfirmDialog(
    draftViewModel: DraftViewModel,
    uiState: EditorViewUiState.Editing,
    findNextState: EditorActionState.ShowPlaceExistingPerformanceConfirmDialog
) {
    // onDismissRequest and the Cancel button run the same call with the same arguments, so closing
    // the dialog by back or outside tap gives the same result as pressing Cancel. The performance
    // row is drawn in dark mode with a twelve-hour clock.
    AlertDialog(
        containerColor = MaterialTheme.customColorsPalette.dialogBackground,
        onDismissRequest = {
            draftViewModel.cancelConfirmFindNext(uiState, findNextState)
        },
        confirmButton = {
            TextButton(
                onClick = {
                    draftViewModel.confirmSaveAndFindNext(uiState, findNextState)
                }) { Text("OK") }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    draftViewModel.cancelConfirmFindNext(uiState, findNextState)
                }) { Text("Cancel") }
        },
        title = { Text(text = "Add performance from:") },
        text = {
            Column(
                modifier = Modifier
                    .width(350.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The row is display-only here: both
                // callbacks do nothing. The reference instant is read again on each recomposition,
                // so any time shown relative to now can change while the dialog stays open.
                ArtistTimeRow(
                    EditMode.EditorExplorer,
                    findNextState.displayPerformance,
                    now = Clock.System.now(),
                    TimeFormat.Twelve,
                    Modifier,
                    isNewDay = false,
                    ArtistListType.EditingSwap,
                    favoriteClickAction = {},
                    favoriteLongClickAction = {},
                    isDarkMode = true,
                    isSingleStage = false
                )
            }

        }
    )
}
