package ui.screens.accountoverview

/**
 * Copies the passed-in snapshot, overwriting state changed since it was taken.
 */
private suspend fun AccountViewModel.saveAdditionalContentProcessing(
    uiState: AccountUiState.EditAdditionalContent,
    it: ProcessingState
) {
    _accountUiStateFlow.setValue(
        uiState.copy(processingState = it)
    )
}
