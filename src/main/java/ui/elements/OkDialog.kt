/*
 * Shows a modal alert with an optional title, a scrollable message and one button that closes it;
 * the resource overload resolves its strings and hands them to the text overload, which builds the
 * Material 3 dialog in the palette's colors.
 */
package ui.elements

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.dialog_ok
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * The title stays null when no resource is given, so the delegate draws no title; the button text
 * defaults to the dialog_ok resource.
 */
@Composable
fun OkDialog(title: StringResource?=null, message: StringResource, okButtonText: StringResource = Res.string.dialog_ok, onDismiss: () -> Unit) {
    OkDialog(
        title = title?.let { stringResource(it) },
        message = stringResource(message),
        okButtonText = stringResource(okButtonText),
        onDismiss = onDismiss,
    )
}

@Composable
fun OkDialog(title: String? = null, message: String, okButtonText: String = stringResource(Res.string.dialog_ok), onDismiss: () -> Unit) {
    // The button and any dismiss request both call onDismiss, so the caller learns of closing only
    // through that callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            SimpleTextButton(onDismiss, okButtonText)
        },
        title = {
            title?.let {
                Text(
                    text = it,
                    color = MaterialTheme.customColorsPalette.primaryTextColor
                )
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
            ) {
                Text(
                    text = message,
                    color = MaterialTheme.customColorsPalette.primaryTextColor
                )
            }
        },
        containerColor = MaterialTheme.customColorsPalette.dialogBackground
    )
}
