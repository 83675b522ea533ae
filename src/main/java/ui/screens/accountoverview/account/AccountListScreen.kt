/*
 * Shows the organizer's accounts in a column with a title bar, a scrolling list, an add-account
 * button and, in multi-pane only, a sign-out button. Clicking an entry passes it and the full list
 * to openAccount on the view model. The entry whose accountId matches the loaded account is marked
 * through ButtonSelectorBox. The caller owns the scroll state, so the list position lives outside
 * this composable.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import di.AppMode
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_add_book_account
import myapplication.shared.generated.resources.account_exit_demo
import myapplication.shared.generated.resources.account_list_title
import myapplication.shared.generated.resources.account_sign_out_button
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountManagement
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.event.ButtonSelectorBox
import ui.theme.defaultMargin

/**
 * The organizer's accounts; the opened one is highlighted. In the multi-pane layout it is the left
 * pane beside the opened account, and it holds sign-out there (that layout has no drawer).
 */
@Composable
fun AccountListScreen(
    isMultiPane: Boolean,
    viewModel: AccountViewModel,
    accountOverview: AccountManagement,
    accountListScrollState: LazyListState,
) {
    val textColor = MaterialTheme.customColorsPalette.secondaryTextColor
    // Multi-pane gives the column the fixed left-pane width from getLeftMultiPaneSize, while a
    // single pane takes the full width.
    Column(
        modifier = (if (isMultiPane) Modifier.width(getLeftMultiPaneSize()) else Modifier.fillMaxWidth())
            .fillMaxHeight()
            .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
    ) {
        // In demo mode " DEMO" is appended to the localized title. The same AppMode check later
        // swaps the sign-out label for the exit-demo text.
        TopAppBar(
            title = {
                Text(
                    stringResource(Res.string.account_list_title) + if (accountOverview.appMode is AppMode.Demo) " DEMO" else "",
                    color = MaterialTheme.customColorsPalette.toolbarIconColors,
                )
            },
            backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
            elevation = 0.dp,
        )
        // Weight 1 gives the list whatever height remains after the title bar and buttons, which
        // keeps the buttons pinned at the bottom of the column.
        LazyColumn(state = accountListScrollState, modifier = Modifier.weight(1f)) {
            // Rows are keyed by accountId so each keeps its identity when accounts are added or
            // reordered; duplicate ids would make LazyColumn throw. When loadedAccount is null,
            // the comparison never matches and no row is highlighted.
            items(accountOverview.accountList, key = { it.accountId }) { account ->
                ButtonSelectorBox(account.accountId == accountOverview.loadedAccount?.accountId) {
                    TextButton(
                        onClick = { viewModel.openAccount(account, accountOverview.accountList) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = defaultMargin),
                    ) {
                        Text(account.accountName, modifier = Modifier.fillMaxWidth(), color = textColor, fontSize = contentTextSize)
                    }
                }
            }
        }
        // accountOverview is cast to AccountUiState here, so the object passed in as
        // AccountManagement must also be an AccountUiState, or this click throws
        // ClassCastException.
        TextButton(
            onClick = { viewModel.addNewAccount(accountOverview as AccountUiState, accountOverview.loadedAccount) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = defaultMargin),
        ) {
            Text(stringResource(Res.string.account_add_book_account), modifier = Modifier.fillMaxWidth(), color = textColor)
        }
        // This button is rendered only in multi-pane, so in the single-pane layout this column
        // offers no sign-out.
        if (isMultiPane) {
            TextButton(
                onClick = viewModel::signOut,
                modifier = Modifier.fillMaxWidth().padding(horizontal = defaultMargin),
            ) {
                // The label is chosen from the same app mode as the title, so demo mode shows the
                // exit-demo text instead of sign out.
                Text(
                    stringResource(if (accountOverview.appMode is AppMode.Demo) Res.string.account_exit_demo else Res.string.account_sign_out_button),
                    modifier = Modifier.fillMaxWidth(),
                    color = textColor,
                )
            }
        }
    }
}
