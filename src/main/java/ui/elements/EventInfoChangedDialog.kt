package ui.elements

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import models.customColorsPalette

/**
 * Tells the user that someone else changed the event. It cannot be dismissed: the user either
 * reads the help or exits, which reloads the event. While the exit runs, a progress indicator
 * replaces the buttons.
 */
@Composable
fun EventInfoChangedDialog(
    inProgress: Boolean,
    title: String,
    message: String,
    onHelp: () -> Unit,
    onExitAnyway: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            if (inProgress) {
                CircularProgressIndicator(
                    Modifier.size(24.dp),
                    color = MaterialTheme.customColorsPalette.primaryTextColor
                )
            } else {
                SimpleTextButton(onExitAnyway, "Exit Anyway")
            }
        },
        dismissButton = { if (!inProgress) SimpleTextButton(onHelp, "Help") },
        title = { Text(title, color = MaterialTheme.customColorsPalette.primaryTextColor) },
        text = { Text(message, color = MaterialTheme.customColorsPalette.primaryTextColor) },
        containerColor = MaterialTheme.customColorsPalette.dialogBackground
    )
}
