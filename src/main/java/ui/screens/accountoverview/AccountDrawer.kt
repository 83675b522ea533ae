/*
 * Builds the account drawer as one scrolling column: a title, a row per account, then add-account,
 * reload-permissions and sign-out buttons. Every button runs through closeThen, which first
 * rewrites the state through drawerClosed, then runs its own view-model call, then animates the
 * drawer shut. That order matters because addNewAccount replaces the state at once. If
 * drawerClosed ran after it, drawerClosed would write a copy of the old AccountOpened state back
 * over the new one.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import di.AppMode
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_book_account
import myapplication.shared.generated.resources.account_list_title
import myapplication.shared.generated.resources.account_sign_out_button
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.account.AccountOpenedScreenSingletons
import ui.screens.accountoverview.account.contentTextSize
import ui.screens.accountoverview.account.headerFontSize
import ui.screens.accountoverview.event.ButtonSelectorBox
import ui.theme.defaultMargin

/** The single-pane account menu: switch account, add one, sign out (or leave the demo). */
@Composable
fun AccountDrawer(
    uiState: AccountUiState.AccountOpened,
    accountViewModel: AccountViewModel,
    scaffoldState: ScaffoldState,
) {
    // Closing the drawer is a suspending animation, so it needs a coroutine scope that lives as
    // long as this composition.
    val scope = rememberCoroutineScope()
    val textColor = MaterialTheme.customColorsPalette.secondaryTextColor
    // Every entry closes the drawer first, telling the view model as the menu toggle does.
    val closeThen: (() -> Unit) -> Unit = { action ->
        accountViewModel.drawerClosed(uiState)
        action()
        scope.launch { scaffoldState.drawerState.close() }
    }
    // The column scrolls, so a long account list still leaves the buttons below it reachable.
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        Text(
            stringResource(Res.string.account_list_title),
            modifier = Modifier.padding(defaultMargin),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = headerFontSize,
        )
        // ButtonSelectorBox gets true only for the account whose accountId matches the loaded
        // account, so it can mark the current one.
        uiState.accountList.forEach { account ->
            ButtonSelectorBox(account.accountId == uiState.loadedAccount.accountId) {
                // openAccount loads the chosen account's users again, even when the chosen account
                // is the one already open.
                TextButton(
                    onClick = { closeThen { accountViewModel.openAccount(account, uiState.accountList) } },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = defaultMargin),
                ) {
                    Text(account.accountName, modifier = Modifier.fillMaxWidth(), color = textColor, fontSize = contentTextSize)
                }
            }
        }
        // The loaded account is passed along so that cancelling the add screen reopens it rather
        // than the list.
        TextButton(
            onClick = { closeThen { accountViewModel.addNewAccount(uiState, uiState.loadedAccount) } },
            modifier = Modifier.fillMaxWidth().padding(horizontal = defaultMargin),
        ) {
            Text(stringResource(Res.string.account_add_book_account), modifier = Modifier.fillMaxWidth(), color = textColor)
        }
        Divider()
        // Reloading permissions reopens the current account through openAccount, which reads its
        // users again from the repository.
        TextButton(
            onClick = { closeThen { accountViewModel.openAccount(uiState.loadedAccount, uiState.accountList) } },
            modifier = Modifier.padding(horizontal = defaultMargin),
            content = AccountOpenedScreenSingletons.reloadPermissionsText,
        )
        // The demo and normal modes differ only in the label; both call signOut, which sets the
        // SignedOut state.
        TextButton(
            onClick = { closeThen(accountViewModel::signOut) },
            modifier = Modifier.padding(horizontal = defaultMargin),
            content = if (uiState.appMode is AppMode.Demo) {
                AccountOpenedScreenSingletons.exitDemoText
            } else {
                { Text(stringResource(Res.string.account_sign_out_button), color = MaterialTheme.customColorsPalette.toolbarIconColors) }
            },
        )
    }
}
