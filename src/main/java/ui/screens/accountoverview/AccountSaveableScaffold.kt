/*
 * Frames an editor screen with a Scaffold whose top bar holds the back arrow, the title and a Save
 * slot. The Save slot shows either a spinner or a button, depending on saveState.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import models.customColorsPalette

/**
 * An editor's frame: a toolbar with back (to the event overview), the title and Save. Save is
 * enabled only while dataValidityCheck allows it and nothing is being saved; while saveState is
 * Processing a progress indicator stands in its place.
 */
@Composable
fun AccountSaveableScaffold(
    isMultiPane: Boolean,
    title: String,
    saveState: ProcessingState,
    scaffoldState: ScaffoldState,
    dataValidityCheck: DataValidityCheck,
    onSaveButtonClick: () -> Unit,
    returnToOverview: () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
) {
    // One colour is shared by the title, the back arrow, the spinner and the enabled Save text.
    val iconColor = MaterialTheme.customColorsPalette.toolbarIconColors
    Scaffold(
        scaffoldState = scaffoldState,
        backgroundColor = if (isMultiPane) {
            MaterialTheme.customColorsPalette.artistBackgroundColor
        } else {
            MaterialTheme.customColorsPalette.pagerBackgroundColor
        },
        topBar = {
            TopAppBar(
                title = { Text(title, color = iconColor) },
                navigationIcon = {
                    IconButton(onClick = returnToOverview) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = iconColor)
                    }
                },
                actions = {
                    if (saveState is ProcessingState.Processing) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = iconColor)
                    } else {
                        // The check runs again on each recomposition of the actions slot, so the
                        // button follows the edited data as it changes.
                        val isSaveValid = dataValidityCheck.isSaveValid()
                        // A disabled button also gets the secondary text colour, so its greyed
                        // state shows in the label as well as the click handling.
                        TextButton(onClick = onSaveButtonClick, enabled = isSaveValid) {
                            Text(
                                "Save",
                                color = if (isSaveValid) iconColor else MaterialTheme.customColorsPalette.secondaryTextColor
                            )
                        }
                    }
                },
                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
            )
        },
        content = content,
    )
}
