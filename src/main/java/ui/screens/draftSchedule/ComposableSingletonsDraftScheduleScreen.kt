package ui.screens.draftSchedule

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import ui.screens.accountoverview.AccountSnackBar

internal val `lambda-1853238511`: @Composable (SnackbarData) -> Unit = { data ->
    AccountSnackBar(data)
}
/**
 * Kept top-level so every composition reuses one lambda; each snackbar shown is drawn by
 * AccountSnackBar.
 */
internal val `lambda-1417362466`: @Composable (SnackbarHostState) -> Unit = { hostState ->
    SnackbarHost(hostState = hostState, snackbar = `lambda-1853238511`)
}
