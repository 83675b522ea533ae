package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.toMutableStateList
import data.account.model.AdditionalContentType
import extensions.replaceAt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_dialog_ok
import myapplication.shared.generated.resources.faq_reorder_button
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.account.SingleOrMultiPanLayout
import ui.screens.settings.ReOrderableDialog

// Lays out the additional content pane: the reorder dialog, the first-time and empty states,
// and the page editor.
@Composable
internal fun AdditionalContentLayout(
    isMultiPane: Boolean,
    openReorderDialog: MutableState<Boolean>,
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    paddingValues: PaddingValues
) {
    // The title is shown only in single-pane layout.
    SingleOrMultiPanLayout(isMultiPane = isMultiPane,
        isEditState = true,
        displayTitle = !isMultiPane,
        content = {
            if (openReorderDialog.value) {
                val title = stringResource(resource = Res.string.faq_reorder_button)
                val confirmButtonText = stringResource(resource = Res.string.event_dialog_ok)
                // The dialog works on its own state-list copy, so dragging items leaves uiState
                // untouched until onApplyReOrder passes the new order to the view model.
                val items = uiState.updatedAdditionalContent.toMutableStateList()
                ReOrderableDialog(
                    title = title,
                    confirmButtonText = confirmButtonText,
                    items = items,
                    openDialog = openReorderDialog,
                    onApplyReOrder = { content ->
                        accountViewModel.updateAdditionalContent(uiState, content)
                    }
                )
            }
            if (uiState.isShowFirstTimeDialog) {
                // The first-time screen takes precedence over the empty and editor states. The
                // reorder dialog is checked separately, so it can still show on top of any of
                // them.
                FirstTimeScreen(isMultiPane) {
                    accountViewModel.firstTimeAdditionalContentDialogSeen(uiState)
                }
            } else if (uiState.updatedAdditionalContent.isEmpty()) {
                EmptyAdditionalContent(isMultiPane) {
                    addNewScreen(uiState, accountViewModel, scope, pagerState, uiState.updatedAdditionalContent)
                }
            } else {
                // Edits copy the list and replace one entry rather than mutating uiState. Back
                // targets the previous page, clamped at 0, so from page 0 it stays on page 0.
                EditAdditionalContentScreen(isMultiPane, pagerState, uiState.updatedAdditionalContent,
                    onPageChange = { page ->
                        scope.launch { scrollPagerToPage(pagerState, page) }
                        accountViewModel.updateAdditionalPage(page)
                    },
                    onContentChange = { page: Int, content: AdditionalContentType ->
                        val list = uiState.updatedAdditionalContent.toMutableList()
                        list.replaceAt(page, content)
                        accountViewModel.updateAdditionalContent(uiState, list)
                    },
                    onAddClick = { addNewScreen(uiState, accountViewModel, scope, pagerState, uiState.updatedAdditionalContent) },
                    onBackClick = {
                        val page = if (it - 1 < 0) 0 else it - 1
                        scope.launch { animateToAdditionalPage(page, uiState, pagerState, accountViewModel, it) }
                    },
                    onReorderClick = {
                        openReorderDialog.value = true
                    })
            }
        }
    )
}
