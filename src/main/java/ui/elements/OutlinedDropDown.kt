/*
 * Builds a dropdown field from an ExposedDropdownMenuBox holding a read-only OutlinedTextField and
 * its menu. The open/closed state lives here, but the shown value does not: the field only
 * displays the selected string passed in. A choice reaches the caller only through onItemSelected,
 * so the caller must recompose with a new selected value for the field to change.
 */
package ui.elements

import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.event.AdditionalContentScreenType

/** A read-only outlined field showing selected; clicking it lists the items by their display text. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun OutlinedDropDown(
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
    hint: String,
    selected: String,
    textFieldColors: TextFieldColors,
    onItemSelected: (AdditionalContentScreenType) -> Unit,
    items: () -> List<AdditionalContentScreenType>,
) {
    // The flag is remembered per instance and not hoisted, so it survives recomposition but cannot
    // be opened from outside.
    var expanded by remember { mutableStateOf(false) }
    // ANDing with isEnabled means a disabled field never expands; closing requests still pass
    // through.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = isEnabled && it },
        modifier = modifier
    ) {
        // onValueChange ignores input and readOnly is set, so typing cannot alter the text.
        OutlinedTextField(
            value = selected,
            onValueChange = {},
            readOnly = true,
            enabled = isEnabled,
            label = { Text(hint) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            colors = textFieldColors
        )
        // Dismissing only closes the menu; onItemSelected is not called.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // items is a lambda, so the list is built inside the menu content rather than at the
            // call site.
            items().forEach { item ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onItemSelected(item)
                }) {
                    // display is resolved as a string resource; the menu closes before the
                    // selection callback runs.
                    Text(stringResource(item.display))
                }
            }
        }
    }
}
