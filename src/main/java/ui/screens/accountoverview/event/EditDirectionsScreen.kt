/*
 * Holds the address and the directions text as local state seeded from the stored directions. On
 * every recomposition it rebuilds a Directions value from that state, and save is offered only
 * while this value differs from the stored one. The five address fields come from one table of
 * label, current value and copy function, so each edit produces a whole new Address. Back and
 * return both go to the overview through the view model.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import data.account.model.Address
import data.account.model.Directions
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.address_and_directions_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.ProcessingState
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/**
 * Edits the event's address and its directions text. An address left blank is saved as none, and
 * so is blank text.
 */
@Composable
fun EditDirectionsScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditDirections,
    processingState: ProcessingState,
    accountViewModel: AccountViewModel,
) {
    BackHandler(enabled = !isMultiPane) { accountViewModel.returnToOverview(uiState) }
    // A null stored value falls back to Directions(), so both the fields and the save check start
    // from a non-null value.
    val savedDirections = uiState.yearData.directions ?: Directions()
    // Remembered without a key, so these fields are seeded once and keep their edits across later
    // uiState changes.
    var address by remember { mutableStateOf(savedDirections.address ?: Address()) }
    var text by remember { mutableStateOf(savedDirections.text ?: "") }
    // This is recomputed from current state on each recomposition. The address becomes null only
    // when it equals Address(). For example, typing three spaces as directions yields null text.
    val updatedDirections = Directions(address.takeIf { it != Address() }, text.ifBlank { null })

    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(Res.string.address_and_directions_title),
        saveState = processingState,
        scaffoldState = rememberScaffoldState(),
        dataValidityCheck = object : DataValidityCheck() {
            // Uses Directions equality, so reverting every field to its stored value disables save
            // again.
            override fun isSaveValid() = updatedDirections != savedDirections
        },
        onSaveButtonClick = { accountViewModel.saveDirections(uiState, updatedDirections) },
        returnToOverview = { accountViewModel.returnToOverview(uiState) },
    ) { paddingValues ->
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, isEditState = true, scrollState = rememberScrollState()) {
            Column(modifier = Modifier.padding(paddingValues)) {
                val colors = NonBrandedTextFieldColors()
                SpacerHeight(defaultMargin)
                HeaderText("Address")
                // Each lambda copies the address captured at this recomposition with one field
                // changed, so the other four fields are kept. Every edit triggers a recomposition,
                // so the next edit copies the updated address.
                listOf(
                    Triple("Street", address.street) { value: String -> address.copy(street = value) },
                    Triple("City", address.city) { value: String -> address.copy(city = value) },
                    Triple("Region", address.region) { value: String -> address.copy(region = value) },
                    Triple("Postal Code", address.postalCode) { value: String -> address.copy(postalCode = value) },
                    Triple("Country", address.country) { value: String -> address.copy(country = value) },
                ).forEach { (label, value, update) ->
                    SpacerHeight(halfDefaultMargin)
                    // Address parts are single-line; the directions field below allows several
                    // lines.
                    InputTextField(value = value, label = label, colors = colors, singleLine = true) { address = update(it) }
                }
                SpacerHeight(defaultMargin)
                HeaderText("Directions")
                SpacerHeight(halfDefaultMargin)
                InputTextField(
                    value = text,
                    label = "How to get there",
                    colors = colors,
                    singleLine = false,
                ) { text = it }
                SpacerHeight(defaultMargin)
            }
        }
    }
}
