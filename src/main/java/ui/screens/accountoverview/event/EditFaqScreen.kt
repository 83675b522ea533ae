/*
 * Edits a snapshot state list copied once from the stored FAQ list. Each row writes back by index
 * with a copy of its Faq, delete removes by index, and Add Question appends a new Faq. The reorder
 * dialog works on a fresh copy and replaces the whole list when applied. Save compares a plain
 * copy of the list with the stored list and sends that copy to the view model.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import data.account.model.Faq
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_dialog_ok
import myapplication.shared.generated.resources.faq_reorder_button
import myapplication.shared.generated.resources.faq_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.elements.SpacerWidth
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.ProcessingState
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.settings.ReOrderableDialog
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** Edits the event's questions and answers: add, change, remove and reorder them. */
@Composable
fun EditFaqScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditFaq,
    processingState: ProcessingState,
    accountViewModel: AccountViewModel,
) {
    BackHandler(enabled = !isMultiPane) { accountViewModel.returnToOverview(uiState) }
    // Remembered without a key, so the list is filled once. add, removeAt and indexed assignment
    // on it recompose the column below.
    val faqList = remember { uiState.yearData.faqList.toMutableStateList() }
    // Passed to the dialog as openDialog, and set to true by the reorder button.
    val openReorderDialog = remember { mutableStateOf(false) }

    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.faq_title),
        saveState = processingState,
        scaffoldState = rememberScaffoldState(),
        dataValidityCheck = object : DataValidityCheck() {
            // Plain-list equality depends on order, so a reorder alone enables save. Adding a
            // question and then deleting it gives an equal list and disables save again.
            override fun isSaveValid() = faqList.toList() != uiState.yearData.faqList
        },
        onSaveButtonClick = { accountViewModel.saveFaq(uiState, faqList.toList()) },
        returnToOverview = { accountViewModel.returnToOverview(uiState) },
    ) { paddingValues ->
        if (openReorderDialog.value) {
            // The dialog gets its own state-list copy, so dragging leaves faqList untouched until
            // onApplyReOrder clears it and refills it in the new order.
            ReOrderableDialog(
                title = stringResource(Res.string.faq_reorder_button),
                confirmButtonText = stringResource(Res.string.event_dialog_ok),
                items = faqList.toMutableStateList(),
                openDialog = openReorderDialog,
                onApplyReOrder = { reordered ->
                    faqList.clear()
                    faqList.addAll(reordered)
                }
            )
        }
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, isEditState = true, scrollState = rememberScrollState()) {
            Column(modifier = Modifier.padding(paddingValues)) {
                val colors = NonBrandedTextFieldColors()
                val buttonColors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne)
                // Rows are addressed by position. After a delete, the next recomposition renumbers
                // the headers: removing Question 2 of 3 turns the old third entry into Question 2.
                faqList.forEachIndexed { index, faq ->
                    SpacerHeight(defaultMargin)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        HeaderText("Question ${index + 1}", modifier = Modifier.weight(1f))
                        // Removes the entry at the index captured in this recomposition.
                        IconButton(onClick = { faqList.removeAt(index) }) {
                            Icon(Icons.Default.Delete, "Remove", tint = MaterialTheme.customColorsPalette.primaryTextColor)
                        }
                    }
                    InputTextField(value = faq.question, label = "Question", colors = colors, singleLine = true) {
                        // faq is the entry captured in this recomposition; copy changes only the
                        // question and keeps the answer.
                        faqList[index] = faq.copy(question = it)
                    }
                    SpacerHeight(halfDefaultMargin)
                    InputTextField(value = faq.answer, label = "Answer", colors = colors, singleLine = false) {
                        faqList[index] = faq.copy(answer = it)
                    }
                }
                SpacerHeight(defaultMargin)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // The reorder button appears only when there are at least two questions.
                    if (faqList.size > 1) {
                        Button(onClick = { openReorderDialog.value = true }, colors = buttonColors) {
                            ButtonText(stringResource(Res.string.faq_reorder_button))
                        }
                        SpacerWidth(halfDefaultMargin)
                    }
                    // New questions are always appended at the end of the list.
                    Button(onClick = { faqList.add(Faq()) }, colors = buttonColors) {
                        ButtonText("Add Question")
                    }
                }
                SpacerHeight(defaultMargin)
            }
        }
    }
}
