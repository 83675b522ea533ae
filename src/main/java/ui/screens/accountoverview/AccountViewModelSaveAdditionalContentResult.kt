package ui.screens.accountoverview

import data.account.model.YearData

/**
 * The saved year data replaces the edit state's copy before returning.
 */
private suspend fun AccountViewModel.saveAdditionalContentResult(
    uiState: AccountUiState.EditAdditionalContent,
    it: YearData
) {
    val newUiState = uiState.copy(yearData = it)
    returnToOverview(newUiState)
}
