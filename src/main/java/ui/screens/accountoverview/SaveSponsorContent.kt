package ui.screens.accountoverview

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ui.screens.draftSchedule.editing.ImageType

fun AccountViewModel.saveSponsorContent(imageType: ImageType, uiState: AccountUiState.EditSponsor, imageClickUrl: String) {
    viewModelScope.launch {
        when (imageType) {
            is ImageType.None -> { clearSponsorImage(uiState, imageClickUrl) }
            is ImageType.File -> { uploadSponsorImage(uiState, imageType, imageClickUrl) }
            is ImageType.URL -> {
                val loadedAccount = uiState.loadedAccount
                // A URL needs no upload, so only the year data is rewritten, with its
                // sponsorImageUrl taken from imageClickUrl.
                val updatedYearData = uiState.yearData.copy(
                    sponsorImageUrl = imageClickUrl,
                )
                // On failure the original edit state is restored with NotProcessing so the user
                // stays on this screen; only success returns to the overview.
                updateYearData(
                    loadedAccount = loadedAccount,
                    updatedYearData = updatedYearData,
                    onProcessingHook = { processingState ->
                        _accountUiStateFlow.value = uiState.copy(
                            processingState = processingState
                        )
                    },
                    onFailureHook = { error ->
                        _accountUiStateFlow.value = uiState.copy(
                            processingState = ProcessingState.NotProcessing
                        )
                        logger.e("saveSponsorContent error", error)
                    },
                    onSuccessHook = { updatedYearData ->
                        returnToOverview(uiState.copy(yearData = updatedYearData))
                    }
                )
            }
        }
    }
}
