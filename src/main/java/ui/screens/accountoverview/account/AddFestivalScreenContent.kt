/*
 * Collects a name for a new account inside the shared saveable scaffold. The name lives only in
 * local remembered state until save, when it goes to saveNewAccount together with the
 * AddNewAccount state. The scaffold's return action calls exitAddNewAccount with the same state,
 * and in single-pane so does system back.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import di.KmmBackHandler
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_book_account
import myapplication.shared.generated.resources.account_add_helper_text
import myapplication.shared.generated.resources.account_name_label
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin

/** A new account: its name; the rest is edited once it is saved and opened. */
@Composable
fun AddFestivalScreenContent(
    isMultiPane: Boolean,
    uiState: AccountUiState.AddNewAccount,
    accountViewModel: AccountViewModel,
) {
    // System back is intercepted here only in the single-pane layout; in multi-pane this screen
    // registers no back handler.
    if (!isMultiPane) {
        KmmBackHandler { accountViewModel.exitAddNewAccount(uiState) }
    }
    // The name starts empty and is kept by remember only while this composable stays in
    // composition, so leaving and returning clears it.
    var accountName by remember { mutableStateOf("") }
    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.account_add_book_account),
        saveState = uiState.processingState,
        scaffoldState = rememberScaffoldState(),
        dataValidityCheck = object : DataValidityCheck() {
            // Save is allowed only when the name has a non-whitespace character: "" and "  " fail,
            // " A" passes, and the name is sent untrimmed.
            override fun isSaveValid() = accountName.isNotBlank()
        },
        onSaveButtonClick = { accountViewModel.saveNewAccount(uiState, accountName) },
        returnToOverview = { accountViewModel.exitAddNewAccount(uiState) },
    ) {
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, isEditState = true, displayTitle = true) {
            Text(
                stringResource(Res.string.account_add_helper_text),
                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                fontSize = contentTextSize,
            )
            SpacerHeight(defaultMargin)
            // singleLine keeps Enter from inserting line breaks, so the name stays on one line.
            TextField(
                value = accountName,
                onValueChange = { accountName = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(Res.string.account_name_label)) },
                singleLine = true,
                colors = NonBrandedTextFieldColors(),
            )
        }
    }
}
