package ui.screens.accountoverview.event

import androidx.compose.foundation.pager.PagerState
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel

/**
 * If currently on the last page - Don't scroll any further and delete the content
 */
suspend fun deleteContentPage(
    newPage: Int,
    uiState: AccountUiState.EditAdditionalContent,
    pagerState: PagerState,
    accountViewModel: AccountViewModel,
    page: Int
) {
    // Scrolling is skipped only when exactly one page remains and the target page is 0.
    if (newPage != 0 || uiState.updatedAdditionalContent.size != 1) { //Condition for deleting without scrolling if on last page
        pagerState.scrollToPage(newPage)
    }
    // Removal works on a copy, so the state's list is untouched.
    val listForRemoval = uiState.updatedAdditionalContent.toMutableList()
    // Throws if page is outside the list.
    listForRemoval.removeAt(page)
    accountViewModel.updateAdditionalContent(uiState, listForRemoval)
}
