/*
 * Defines a text-only button whose label uses the palette's primary text colour; the dialogs here
 * use it for their buttons.
 */
package ui.elements

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import models.customColorsPalette

@Composable
fun SimpleTextButton(onClick: () -> Unit, text: String) {
    TextButton(onClick = onClick) {
        Text(text, color = MaterialTheme.customColorsPalette.primaryTextColor)
    }
}
