package ui.screens.accountoverview

/**
 * Only logs. No snackbar is shown and processing is not reset.
 */
private suspend fun AccountViewModel.saveAdditionalContentError(error: Exception) {
    logger.e("saveAdditionalContent error", error)
}
