/*
 * Saves the sponsor image and its click URL from the sponsor-editing state. saveSponsorContent
 * launches a coroutine in viewModelScope and branches on the given ImageType. None clears the
 * image URL. File uploads the image first and saves the returned URL. URL rewrites the year data
 * directly. In all three paths, a blank click URL is stored as null.
 */
package ui.screens.accountoverview

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ui.screens.draftSchedule.editing.ImageType

/**
 * imageType is passed in separately rather than read from uiState. For example, imageClickUrl "
 * " passes ifBlank as null, which clears sponsorClickUrl.
 */
fun AccountViewModel.saveSponsorContent(imageType: ImageType, uiState: AccountUiState.EditSponsor, imageClickUrl: String) {
    viewModelScope.launch {
        when (imageType) {
            is ImageType.None -> { clearSponsorImage(uiState, imageClickUrl) }
            is ImageType.File -> { uploadSponsorImage(uiState, imageType, imageClickUrl) }
            is ImageType.URL -> {
                val loadedAccount = uiState.loadedAccount
                // A URL needs no upload, so only the year data is rewritten: the image URL stays,
                // the click URL is the one entered.
                val updatedYearData = uiState.yearData.copy(
                    sponsorImageUrl = imageType.url,
                    sponsorClickUrl = imageClickUrl.ifBlank { null },
                )
                // Unlike the other branches, this one calls updateYearData with its own hooks.
                // Processing updates republish the EditSponsor state. A failure resets it to
                // NotProcessing and logs the error. A success returns to the overview with the
                // saved year data.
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

/**
 * Only the image is cleared. A non-blank click URL is still stored alongside the null image URL.
 */
private suspend fun AccountViewModel.clearSponsorImage(uiState: AccountUiState.EditSponsor, imageClickUrl: String) {
    saveEditedYearData(
        uiState,
        uiState.yearData.copy(sponsorImageUrl = null, sponsorClickUrl = imageClickUrl.ifBlank { null })
    ) { uiState.copy(processingState = it) }
}

private suspend fun AccountViewModel.uploadSponsorImage(
    uiState: AccountUiState.EditSponsor,
    image: ImageType.File,
    imageClickUrl: String,
) {
    // The year data is saved inside the upload's callback, so sponsorImageUrl gets the URL the
    // upload returned. The click URL from the editor is saved with it.
    uploadEventImage(uiState, image, { uiState.copy(processingState = it) }) { imageUrl ->
        saveEditedYearData(
            uiState,
            uiState.yearData.copy(sponsorImageUrl = imageUrl, sponsorClickUrl = imageClickUrl.ifBlank { null })
        ) { uiState.copy(processingState = it) }
    }
}
