/*
 * Keeps the about text in local state, lets the user edit it in one multi-line field and hands it
 * to the view model when save is pressed. Save is offered only while the edited text differs from
 * the stored one. Both the system back handler and the scaffold's return action go back to the
 * overview through the view model.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.about_event_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin

/** Edits the event's about text, shown on its info page. */
@Composable
fun EditAboutScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditAbout,
    accountViewModel: AccountViewModel,
) {
    // Back is intercepted only in single-pane layout. In multi-pane layout this handler stays
    // disabled, and returnToOverview on the scaffold is the route back.
    BackHandler(enabled = !isMultiPane) { accountViewModel.returnToOverview(uiState) }
    // This is remembered without a key, so it is seeded once from uiState.yearData.about. A later
    // uiState with different text does not reset what the user has typed.
    var about by remember { mutableStateOf(uiState.yearData.about) }

    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.about_event_title),
        saveState = uiState.processingState,
        scaffoldState = rememberScaffoldState(),
        dataValidityCheck = object : DataValidityCheck() {
            // The check compares against the stored text, not the previous keystroke. Changing
            // "Hi" to "Hi!" enables save, and typing back to "Hi" disables it again.
            override fun isSaveValid() = about != uiState.yearData.about
        },
        onSaveButtonClick = { accountViewModel.saveAbout(uiState, about) },
        returnToOverview = { accountViewModel.returnToOverview(uiState) },
    ) { paddingValues ->
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, isEditState = true, scrollState = rememberScrollState()) {
            // The scaffold's padding is applied here so the field is not drawn under the
            // scaffold's own bars.
            Column(modifier = Modifier.padding(paddingValues)) {
                SpacerHeight(defaultMargin)
                // Each change replaces about, which recomposes and re-evaluates the save check.
                InputTextField(
                    value = about,
                    label = "About the event",
                    colors = NonBrandedTextFieldColors(),
                    singleLine = false,
                ) { about = it }
                SpacerHeight(defaultMargin)
            }
        }
    }
}
