/*
 * Wraps a Material 3 AlertDialog with a confirm button labelled from a string resource and a fixed
 * "Cancel" label.
 */
package ui.elements

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Confirm calls onConfirmation and Cancel calls onCancelOrDismiss; tapping outside the dialog or
 * pressing Escape calls onDismissRequest.
 */
@Composable
fun OkCancelDialog(
    title: String,
    text: String,
    confirmButtonText: StringResource,
    onConfirmation: () -> Unit,
    onCancelOrDismiss: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Cancel and outside-dismiss go to separate callbacks, so a caller may pass one lambda to both
    // or handle them differently. The title and text use the palette's primary text colour over
    // dialogBackground.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { SimpleTextButton(onConfirmation, stringResource(confirmButtonText)) },
        dismissButton = { SimpleTextButton(onCancelOrDismiss, "Cancel") },
        title = { Text(title, color = MaterialTheme.customColorsPalette.primaryTextColor) },
        text = { Text(text, color = MaterialTheme.customColorsPalette.primaryTextColor) },
        containerColor = MaterialTheme.customColorsPalette.dialogBackground
    )
}
