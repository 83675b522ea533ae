/*
 * Shared text building blocks for the event editors: a full-width text field, a bold section
 * header and a button label, styled from the custom palette or from fixed values.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import models.customColorsPalette
import ui.screens.draftSchedule.editing.nextTextKeyboardFields

/** A full-width text field of an event editor, with an optional floating label and placeholder. */
@Composable
fun InputTextField(
    value: String,
    label: String? = null,
    placeHolder: String? = null,
    colors: TextFieldColors,
    singleLine: Boolean,
    onValueChange: (String) -> Unit,
) {
    // The label and placeholder slots are passed only when text is given, and each wraps it in a
    // Text; single-line fields get nextTextKeyboardFields, while multi-line fields keep the
    // default keyboard options.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = label?.let { { Text(it) } },
        placeholder = placeHolder?.let { { Text(it) } },
        singleLine = singleLine,
        keyboardOptions = if (singleLine) nextTextKeyboardFields else KeyboardOptions.Default,
        colors = colors,
    )
}

/** A section header in an event editor. */
@Composable
fun HeaderText(text: String, modifier: Modifier = Modifier) {
    // Styling is fixed at 18 sp bold in the palette's primary text colour; only the modifier can
    // be changed by callers.
    Text(
        text = text,
        modifier = modifier,
        color = MaterialTheme.customColorsPalette.primaryTextColor,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
    )
}

/** The label of an event editor's button, on buttonColorOne. */
@Composable
fun ButtonText(text: String) {
    // The colour is fixed white rather than taken from the palette, so its contrast depends on the
    // button colour behind it.
    Text(text = text, color = Color.White)
}
