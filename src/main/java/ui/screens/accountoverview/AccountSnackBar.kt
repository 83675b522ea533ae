/*
 * Draws each snackbar for the organizer screens with the dialog background and the primary text
 * colour, inset by the default margin.
 */
package ui.screens.accountoverview

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import models.customColorsPalette
import ui.theme.defaultMargin

/** The organizer screens' snackbar, in the dialog colours. */
@Composable
fun AccountSnackBar(data: SnackbarData) {
    Snackbar(
        snackbarData = data,
        modifier = Modifier.padding(defaultMargin),
        backgroundColor = MaterialTheme.customColorsPalette.dialogBackground,
        contentColor = MaterialTheme.customColorsPalette.primaryTextColor,
    )
}
