/*
 * Builds TextFieldColors from the custom palette. Primary text is used for the value, cursor and
 * focused parts; secondary text for unfocused, placeholder and icon parts; the artist background
 * colour for the field's fill.
 */
package ui.screens.signin

import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import models.customColorsPalette

/** Text field colours from the neutral palette rather than the event's theme colour. */
@Composable
fun NonBrandedTextFieldColors(): TextFieldColors {
    val palette = MaterialTheme.customColorsPalette
    // Colours not named here, such as the error colours, keep the values TextFieldDefaults gives
    // them.
    return TextFieldDefaults.textFieldColors(
        textColor = palette.primaryTextColor,
        backgroundColor = palette.artistBackgroundColor,
        cursorColor = palette.primaryTextColor,
        focusedIndicatorColor = palette.primaryTextColor,
        unfocusedIndicatorColor = palette.secondaryTextColor,
        focusedLabelColor = palette.primaryTextColor,
        unfocusedLabelColor = palette.secondaryTextColor,
        placeholderColor = palette.secondaryTextColor,
        trailingIconColor = palette.secondaryTextColor,
    )
}
