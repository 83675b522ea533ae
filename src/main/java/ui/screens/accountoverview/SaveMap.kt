/*
 * Saves the map chosen on the map-editing screen. updateMap first stores the chosen ImageType in
 * the published state. saveMap then launches a coroutine in viewModelScope and branches on that
 * choice. None clears mapUrl. File uploads the image and writes the returned URL into the year
 * data. URL only reports an error. Processing updates are published as copies of the EditMap
 * state.
 */
package ui.screens.accountoverview

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_save_map_image_already_uploaded_message
import ui.screens.draftSchedule.editing.ImageType

fun AccountViewModel.saveMap(uiState: AccountUiState.EditMap) {
    viewModelScope.launch {
        // A URL means the image is already uploaded, so that branch saves nothing. It shows a
        // snackbar and logs instead.
        when (uiState.updatedMap) {
            is ImageType.None -> { clearMap(uiState) }
            is ImageType.File -> { uploadMap(uiState, uiState.updatedMap) }
            is ImageType.URL -> {
                _errorMessageStateFlow.value = SnackbarMessage(
                    Res.string.error_save_map_image_already_uploaded_message
                )
                logger.e("Error: Entered Save Map With ImageType URL")
            }
        }
    }
}

private suspend fun AccountViewModel.clearMap(uiState: AccountUiState.EditMap) {
    // The lambda turns each processing state into the EditMap state to publish while the save
    // runs.
    saveEditedYearData(uiState, uiState.yearData.copy(mapUrl = null)) { uiState.copy(processingState = it) }
}

private suspend fun AccountViewModel.uploadMap(uiState: AccountUiState.EditMap, map: ImageType.File) {
    // The year data is written inside the callback that receives the uploaded image's URL. That
    // way, mapUrl is set to the address the upload produced.
    uploadEventImage(uiState, map, { uiState.copy(processingState = it) }) { mapUrl ->
        saveEditedYearData(uiState, uiState.yearData.copy(mapUrl = mapUrl)) { uiState.copy(processingState = it) }
    }
}

/** The editor's map choice, saved with saveMap. */
fun AccountViewModel.updateMap(uiState: AccountUiState.EditMap, updatedMap: ImageType) {
    // Only replaces the published state. Nothing is written until saveMap runs with a state that
    // carries this choice.
    _accountUiStateFlow.value = uiState.copy(updatedMap = updatedMap)
}
