package ui.screens.accountoverview

import data.account.ResultOf
import data.account.model.YearData
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_uploading_image_message
import ui.screens.draftSchedule.editing.ImageType

/**
 * Saves an editor's updatedYearData. withProcessing gives the editor's state showing a processing
 * state: on failure the editor stays open, on success the overview shows the saved data.
 */
internal suspend fun AccountViewModel.saveEditedYearData(
    uiState: EventLoadedData,
    updatedYearData: YearData,
    withProcessing: (ProcessingState) -> AccountUiState,
) {
    updateYearData(
        loadedAccount = uiState.loadedAccount,
        updatedYearData = updatedYearData,
        onProcessingHook = { _accountUiStateFlow.value = withProcessing(it) },
        onFailureHook = { error ->
            _accountUiStateFlow.value = withProcessing(ProcessingState.NotProcessing)
            logger.e("Saving year data of ${updatedYearData.eventId} failed", error)
        },
        onSuccessHook = { savedYearData ->
            returnToOverview(uiState.refreshYearData(savedYearData) as EventLoadedData)
        }
    )
}

/**
 * Uploads an event's picked image into the event's folder and hands its URL to onUploaded. A
 * failed upload shows the error and leaves the editor open with nothing saved.
 */
internal suspend fun AccountViewModel.uploadEventImage(
    uiState: EventLoadedData,
    image: ImageType.File,
    withProcessing: (ProcessingState) -> AccountUiState,
    onUploaded: suspend (String) -> Unit,
) {
    _accountUiStateFlow.value = withProcessing(ProcessingState.Processing)
    when (val result = imageUploader.uploadImage(image, uiState.loadedAccount.accountId, uiState.eventReference.eventId)) {
        is ResultOf.Success -> onUploaded(result.result)
        is ResultOf.Failure -> {
            _accountUiStateFlow.value = withProcessing(ProcessingState.NotProcessing)
            showError(Res.string.error_uploading_image_message)
        }
    }
}
