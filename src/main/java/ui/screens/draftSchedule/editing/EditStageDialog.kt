/*
 * Adds or edits a stage's name and colour. The colour is picked from a fixed palette of eight hex
 * strings, drawn as clickable circles, and the chosen circle gets a ring. A new stage starts with
 * the first palette colour. Save passes the editing state, the original stage, the trimmed name
 * and the chosen hex to the view model. Save needs a non-blank name and no save in progress.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import data.account.model.Stage
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_add_stage
import myapplication.shared.generated.resources.draft_edit_stage
import myapplication.shared.generated.resources.draft_stage_name
import org.jetbrains.compose.resources.stringResource
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.EditorActionState
import ui.screens.draftSchedule.EditorViewUiState
import ui.theme.halfDefaultMargin

/** The colours a stage can take. */
private val stageColors = listOf("#E53935", "#FB8C00", "#FDD835", "#43A047", "#00ACC1", "#1E88E5", "#8E24AA", "#D81B60")

/** Adds a stage (stage null) or edits its name and colour. */
@Composable
fun EditStageDialog(draftViewModel: DraftViewModel, uiState: EditorViewUiState.Editing, stage: Stage?, isProcessing: Boolean) {
    // Keyed on stage, so opening another stage resets the name and the colour.
    var name by remember(stage) { mutableStateOf(stage?.name ?: "") }
    // A stage keeps its stored colour even when that colour is not in the palette. In that case no
    // circle is ringed until one is clicked.
    var color by remember(stage) { mutableStateOf(stage?.color ?: stageColors.first()) }
    DraftEditDialog(
        title = stringResource(if (stage == null) Res.string.draft_add_stage else Res.string.draft_edit_stage),
        isSaveEnabled = name.isNotBlank() && !isProcessing,
        onSave = { draftViewModel.saveStage(uiState, stage, name.trim(), color) },
        onDismiss = { draftViewModel.openEditor(EditorActionState.None) },
    ) {
        DraftTextField(name, Res.string.draft_stage_name) { name = it }
        Row(horizontalArrangement = Arrangement.spacedBy(halfDefaultMargin)) {
            // The match ignores case, so a stored "#e53935" still rings the "#E53935" circle.
            stageColors.forEach { hex ->
                Box(
                    Modifier.size(32.dp)
                        .background(RGB(hex).toComposeColor(), CircleShape)
                        .border(3.dp, if (hex.equals(color, true)) MaterialTheme.customColorsPalette.primaryTextColor else Color.Transparent, CircleShape)
                        .clickable { color = hex }
                )
            }
        }
    }
}
