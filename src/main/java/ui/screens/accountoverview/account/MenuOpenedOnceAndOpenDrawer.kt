/*
 * Records in the view model that the menu was opened for the given opened-account state, then
 * suspends until the scaffold's drawer finishes opening.
 */
package ui.screens.accountoverview.account

import androidx.compose.material.ScaffoldState
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel

suspend fun menuOpenedOnceAndOpenDrawer(
    accountViewModel: AccountViewModel,
    uiState: AccountUiState.AccountOpened,
    scaffoldState: ScaffoldState
) {
    accountViewModel.menuOpenedOnce(uiState)
    scaffoldState.drawerState.open()

}
