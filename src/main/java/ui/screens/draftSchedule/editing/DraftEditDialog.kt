/*
 * Shared building blocks for the draft editors: a dialog frame, a dropdown picker and a full-width
 * text field. Each editor passes its fields as the frame's content, which sits in a 400 dp
 * scrolling column so long forms stay reachable. The frame's Save button is disabled and faded
 * while isSaveEnabled is false. The picker keeps its open state to itself and closes before
 * reporting a pick, so callers only handle onPick. All text fields share nextTextKeyboardFields
 * and NonBrandedTextFieldColors, so the editors look and type alike.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_cancel
import myapplication.shared.generated.resources.draft_save
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.halfDefaultMargin

/** The frame of the draft's editors: a title, the fields, Save and Cancel (dismissing cancels too). */
@Composable
fun DraftEditDialog(
    title: String,
    isSaveEnabled: Boolean,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    AlertDialog(
        containerColor = MaterialTheme.customColorsPalette.dialogBackground,
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onSave, enabled = isSaveEnabled) {
                // The colour is set on the Text itself, which overrides the button's own disabled
                // look, so the alpha is lowered to 0.4 by hand to show the button is off.
                Text(
                    stringResource(Res.string.draft_save),
                    color = MaterialTheme.customColorsPalette.primaryTextColor.copy(alpha = if (isSaveEnabled) 1f else 0.4f),
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel calls the same onDismiss as tapping outside, so both leave the editor the
                // same way.
                Text(stringResource(Res.string.draft_cancel), color = MaterialTheme.customColorsPalette.primaryTextColor)
            }
        },
        title = { Text(title, color = MaterialTheme.customColorsPalette.primaryTextColor) },
        text = {
            Column(
                modifier = Modifier.width(400.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(halfDefaultMargin),
                content = content,
            )
        },
    )
}

/** A button showing label (and the chosen item's text); it opens the list of items to pick from. */
@Composable
fun <T> DraftPicker(label: String, selected: String, items: List<T>, itemText: (T) -> String, onPick: (T) -> Unit) {
    // Remembered for each picker, so several pickers in one dialog open independently of each
    // other.
    var isOpen by remember { mutableStateOf(false) }
    Box {
        // Disabled when there is nothing to choose, for example a draft with no stages yet, so an
        // empty menu never opens.
        OutlinedButton(onClick = { isOpen = true }, enabled = items.isNotEmpty(), modifier = Modifier.fillMaxWidth()) {
            // With label "Stage" and selected "Main" this reads "Stage: Main"; with an empty
            // selected it reads just "Stage". Pickers that act at once pass an empty selected so
            // they show only the label.
            Text(if (selected.isEmpty()) label else "$label: $selected", color = MaterialTheme.customColorsPalette.primaryTextColor)
        }
        DropdownMenu(expanded = isOpen, onDismissRequest = { isOpen = false }) {
            // The menu closes before onPick runs, because onPick may replace the editor state that
            // hosts this picker.
            items.forEach { item ->
                DropdownMenuItem(onClick = {
                    isOpen = false
                    onPick(item)
                }) { Text(itemText(item)) }
            }
        }
    }
}

/** A text field of the draft's editors. */
@Composable
fun DraftTextField(value: String, label: StringResource, singleLine: Boolean = true, onValueChange: (String) -> Unit) {
    // Multi-line fields start at three rows so that longer text such as a description has room
    // before it scrolls.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        keyboardOptions = nextTextKeyboardFields,
        colors = NonBrandedTextFieldColors(),
    )
}
