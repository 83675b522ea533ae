package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import data.account.model.AdditionalContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_screen_title
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck

@Composable
fun EditAdditionalContentScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel
) {
    // Only in single-pane mode does system back return to the overview.
    BackHandler(enabled = !isMultiPane) {
        accountViewModel.returnToOverview(uiState)
    }
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    val openReorderDialog = remember { mutableStateOf(false) }
    // The page count lambda is re-read, so the pager follows the current size of
    // updatedAdditionalContent.
    val pagerState = rememberPagerState(
        initialPage = uiState.pagerPage,
        initialPageOffsetFraction = 0f
    ) { uiState.updatedAdditionalContent.size }

    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.additional_content_screen_title),
        saveState = uiState.processingState,
        scaffoldState = scaffoldState,
        dataValidityCheck = object : DataValidityCheck() {
            // Saving is refused while the first-time dialog is showing.
            override fun isSaveValid() = !uiState.isShowFirstTimeDialog
        },
        onSaveButtonClick = {
            accountViewModel.saveAdditionalContent(uiState, uiState.updatedAdditionalContent)
        },
        returnToOverview = { accountViewModel.returnToOverview(uiState) },
        content = { paddingValues ->
            Column(
                modifier =  Modifier
                    .fillMaxSize()
                    .run {
                        // Scaffold padding is applied only in single-pane mode.
                        if (!isMultiPane) {
                            padding(paddingValues)
                        } else {
                            this
                        }
                    }
            ) {
            }
        }
    )
}

// Appends an empty entry, then scrolls the pager to the last page after a short delay.
private fun addNewScreen(
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    additionalContent: List<AdditionalContentType>
) {
    // If the caller's scope is cancelled during the delay, the scroll never happens.
    scope.launch {
        // Copy the list so the list held by uiState is left unchanged; the view model receives a
        // new one.
        val updatedAdditionalContent = uiState.updatedAdditionalContent.toMutableList()
        updatedAdditionalContent.add(AdditionalContentType.AdditionalContent.createEmptyEntry())
        accountViewModel.updateAdditionalContent(
            uiState,
            updatedAdditionalContent
        )
        // Wait briefly so the appended entry can reach the pager, whose page count is read from
        // uiState.updatedAdditionalContent.
        delay(20L)
        pagerState.scrollToPage(additionalContent.lastIndex)

    }
}
