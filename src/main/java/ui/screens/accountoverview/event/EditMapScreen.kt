/*
 * Shows an editor for the event's map image inside the account's saveable scaffold. The picked
 * image is held in uiState.updatedMap, and updateMap replaces it on each selection. Saving is
 * allowed only while that value differs from the image built from the stored yearData.mapUrl. The
 * save button then hands the whole state to saveMap, and back or the scaffold's return action go
 * to returnToOverview with the same state.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import di.CroppableImage
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_pick_image_empty_no_webp
import myapplication.shared.generated.resources.editing_pick_image_not_empty_no_webp
import myapplication.shared.generated.resources.map_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.accountoverview.saveMap
import ui.screens.accountoverview.updateMap
import ui.screens.draftSchedule.editing.EditableImage
import ui.screens.draftSchedule.editing.ImageSize
import ui.screens.draftSchedule.editing.ImageType
import ui.theme.defaultMargin

/** Picks the event's map image from a file, or clears it; saved with saveMap. */
@Composable
fun EditMapScreen(
    uiState: AccountUiState.EditMap,
    isMultiPane: Boolean,
    accountViewModel: AccountViewModel,
) {
    // Back handling is off in multi-pane, where this editor shares the window with the overview;
    // in single pane the back key returns to the overview with the current state.
    BackHandler(enabled = !isMultiPane) { accountViewModel.returnToOverview(uiState) }

    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.map_title),
        saveState = uiState.processingState,
        scaffoldState = rememberScaffoldState(),
        dataValidityCheck = object : DataValidityCheck() {
            // Built from yearData.mapUrl the same way editMap seeds updatedMap, so a freshly
            // opened editor starts with save disabled and save stays off until the picked image
            // differs from the stored one.
            override fun isSaveValid() = uiState.updatedMap != ImageType.from(uiState.yearData.mapUrl, null)
        },
        onSaveButtonClick = { accountViewModel.saveMap(uiState) },
        returnToOverview = { accountViewModel.returnToOverview(uiState) },
    ) { paddingValues ->
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, isEditState = true, scrollState = rememberScrollState()) {
            // The scaffold's padding values are applied here, so the image is laid out inside the
            // area the scaffold leaves free.
            Column(modifier = Modifier.padding(paddingValues)) {
                // Only jpg, jpeg and png are offered and cropping is off, so onCropChanged has
                // nothing to do; picker errors go to the view model's error display, and a pick
                // replaces updatedMap through updateMap.
                EditableImage(
                    isBanner = true,
                    fieldName = Res.string.map_title,
                    imageType = uiState.updatedMap,
                    imageSize = ImageSize.Large,
                    backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                    pickImageTextEmpty = Res.string.editing_pick_image_empty_no_webp,
                    pickImageTextNotEmpty = Res.string.editing_pick_image_not_empty_no_webp,
                    croppableImage = CroppableImage.NotCroppable,
                    supportedFormats = listOf("jpg", "jpeg", "png"),
                    onCropChanged = {},
                    onError = { accountViewModel.showError(it) },
                    onSelect = { accountViewModel.updateMap(uiState, it) },
                )
                SpacerHeight(defaultMargin)
            }
        }
    }
}
