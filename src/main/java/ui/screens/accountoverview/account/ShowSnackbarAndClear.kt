/*
 * Shows a non-empty message in the scaffold's snackbar, then clears it in the view model. An empty
 * string means there is nothing to show.
 */
package ui.screens.accountoverview.account

import androidx.compose.material.ScaffoldState
import ui.screens.accountoverview.AccountViewModel

suspend fun showSnackbarAndClear(
    snackBarMessage: String,
    scaffoldState: ScaffoldState,
    accountViewModel: AccountViewModel
) {
    if (snackBarMessage.isNotEmpty()) {
        scaffoldState.snackbarHostState.showSnackbar(
            snackBarMessage
        )
        // showSnackbar suspends until the snackbar is dismissed or times out, so the message is
        // cleared only afterwards.
        accountViewModel.clearSnackbarMessage()
    }
}
