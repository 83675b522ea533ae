/*
 * Saves the edited additional content by copying it into the editor's year data and passing that
 * to updateYearData. Its hooks route back here: each processing state is emitted into the editor's
 * state, a failure is only logged, and success returns to the overview.
 */
package ui.screens.accountoverview

import androidx.lifecycle.viewModelScope
import data.account.model.AdditionalContentType
import data.account.model.YearData
import kotlinx.coroutines.launch

/** Saves the edited pages as the event's additional content. */
fun AccountViewModel.saveAdditionalContent(
    uiState: AccountUiState.EditAdditionalContent,
    additionalContent: List<AdditionalContentType>,
) {
    viewModelScope.launch {
        // Only additionalContentTypeList changes; the rest of the year data stays as the editor
        // was opened with it.
        updateYearData(
            loadedAccount = uiState.loadedAccount,
            updatedYearData = uiState.yearData.copy(additionalContentTypeList = additionalContent),
            onProcessingHook = { saveAdditionalContentProcessing(uiState, it) },
            onFailureHook = { saveAdditionalContentError(it) },
            onSuccessHook = { saveAdditionalContentResult(uiState, it) },
        )
    }
}

private suspend fun AccountViewModel.saveAdditionalContentProcessing(
    uiState: AccountUiState.EditAdditionalContent,
    processingState: ProcessingState
) {
    _accountUiStateFlow.emit(
        uiState.copy(processingState = processingState)
    )
}

private suspend fun AccountViewModel.saveAdditionalContentResult(
    uiState: AccountUiState.EditAdditionalContent,
    savedYearData: YearData
) {
    // The overview gets the year data as saved, not the edited copy.
    returnToOverview(uiState.copy(yearData = savedYearData))
}

private suspend fun AccountViewModel.saveAdditionalContentError(error: Exception) {
    logger.e("saveAdditionalContent error", error)
}
