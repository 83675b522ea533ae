/*
 * Shows one link in a Material TextField. The caller owns the text: it passes value in and gets
 * edits back through onValueChange. The optional clear button reports its empty string through the
 * separate onPlaceholderChanged callback. Keyboard options come from the shared
 * nextTextKeyboardFields.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * A single-line field for a link. showError marks it invalid; with canRemove a trailing button
 * empties it, handing "" to onPlaceholderChanged (the field falls back to its placeholder).
 */
@Composable
fun LinkTextField(
    showError: Boolean,
    textFieldColors: TextFieldColors,
    value: String,
    canRemove: Boolean,
    label: StringResource,
    placeholder: StringResource,
    onValueChange: (String) -> Unit,
    onPlaceholderChanged: (String) -> Unit,
) {
    // The field is controlled, so it shows only the value the caller passes back; if onValueChange
    // does not update the caller's state, typed characters disappear.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        placeholder = { Text(stringResource(placeholder)) },
        trailingIcon = if (canRemove) {
            {
                // Clearing goes only through onPlaceholderChanged with an empty string;
                // onValueChange is not called from here.
                IconButton(onClick = { onPlaceholderChanged("") }) {
                    // This description is what accessibility services read for the clear button.
                    Icon(Icons.Default.Clear, contentDescription = "Remove")
                }
            }
        } else {
            // With canRemove false no trailing icon is drawn at all.
            null
        },
        isError = showError,
        singleLine = true,
        keyboardOptions = nextTextKeyboardFields,
        colors = textFieldColors,
    )
}
