/*
 * Lets draft screens show snackbars in the AccountSnackBar style: accountSnackbarHost binds a
 * SnackbarHostState to a SnackbarHost, and accountSnackbar draws each message it shows.
 */
package ui.screens.draftSchedule

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import ui.screens.accountoverview.AccountSnackBar

internal val accountSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    AccountSnackBar(data)
}
internal val accountSnackbarHost: @Composable (SnackbarHostState) -> Unit = { hostState ->
    SnackbarHost(hostState = hostState, snackbar = accountSnackbar)
}
