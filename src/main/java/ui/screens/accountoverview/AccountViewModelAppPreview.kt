/*
 * Records that the single-stage layout explanation was dismissed: both overloads store true under
 * SINGLE_STAGE_WARNING_SEEN_KEY in settings. They then replace the UI state with the passed
 * snapshot marked as seen, dropping changes made since that snapshot.
 */
package ui.screens.accountoverview

/** Settings key: the single-stage layout explanation was dismissed once. */
internal const val SINGLE_STAGE_WARNING_SEEN_KEY = "isSingleStageWarningSeen"

fun AccountViewModel.hasSeenSingleStageWarning(uiState: AccountUiState.PreviewDraftApp) {
    settings.putBoolean(SINGLE_STAGE_WARNING_SEEN_KEY, true)
    _accountUiStateFlow.value = uiState.copy(isSeenSingleStageWarning = true)
}

fun AccountViewModel.hasSeenSingleStageWarning(uiState: AccountUiState.OpenLiveApp) {
    settings.putBoolean(SINGLE_STAGE_WARNING_SEEN_KEY, true)
    _accountUiStateFlow.value = uiState.copy(isSeenSingleStageWarning = true)
}
