/*
 * Starts loading the account list once and shows a centred progress spinner on the pager
 * background in the meantime.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import models.customColorsPalette
import ui.screens.accountoverview.AccountViewModel

/** Shown once signed in: loads the organizer's accounts, which replace this loader. */
@Composable
fun LoadAccountListScreen(accountViewModel: AccountViewModel) {
    // LaunchedEffect keyed on Unit runs the load when the screen enters composition, not on
    // recomposition; leaving and coming back starts it again.
    LaunchedEffect(Unit) {
        accountViewModel.loadAccountList()
    }
    Box(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.customColorsPalette.pagerBackgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = MaterialTheme.customColorsPalette.primaryTextColor)
    }
}
