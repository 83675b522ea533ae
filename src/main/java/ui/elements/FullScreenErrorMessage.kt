/*
 * Shows a full-screen error state: a centred message, a primary action button, and an optional
 * "Back" text button below it. Colours come from the custom palette; spacing comes from
 * defaultMargin.
 */
package ui.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import models.customColorsPalette
import ui.theme.defaultMargin

/** A centred message with one button under it (and "Back" when backClick is given), filling the screen. */
@Composable
fun FullScreenErrorMessage(message: String, buttonText: String, backClick: (() -> Unit)? = null, openPageClick: () -> Unit) {
    // fillMaxSize with Arrangement.Center and CenterHorizontally centres the whole stack on both
    // axes, inside a defaultMargin inset.
    Column(
        modifier = Modifier.fillMaxSize().padding(defaultMargin),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            message,
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            textAlign = TextAlign.Center
        )
        SpacerHeight(defaultMargin)
        // The main button uses the toolbar colours, so it matches the app bar rather than the body
        // text.
        Button(
            onClick = openPageClick,
            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground)
        ) {
            Text(buttonText, color = MaterialTheme.customColorsPalette.toolbarIconColors)
        }
        // backClick defaults to null, so callers that omit it get only the main button.
        if (backClick != null) {
            TextButton(onClick = backClick) { Text("Back", color = MaterialTheme.customColorsPalette.primaryTextColor) }
        }
    }
}
