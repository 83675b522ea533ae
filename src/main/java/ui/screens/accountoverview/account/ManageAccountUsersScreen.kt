/*
 * Lists an account's users with their roles and lets a permitted user change roles, remove users
 * and add a user by e-mail. Permission is worked out on each composition from the app mode and the
 * signed-in user's own role, then narrowed while a save is processing. Each change is handed to
 * the view model together with the current uiState; the screen keeps only the new e-mail text and
 * role locally. A legend built from the role flags closes the list.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.user.AccountRole
import di.AppMode
import di.KmmBackHandler
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.manage_users_add_button
import myapplication.shared.generated.resources.manage_users_add_header
import myapplication.shared.generated.resources.manage_users_email_label
import myapplication.shared.generated.resources.manage_users_role_can_edit_event
import myapplication.shared.generated.resources.manage_users_role_can_edit_schedule
import myapplication.shared.generated.resources.manage_users_role_can_manage_account
import myapplication.shared.generated.resources.manage_users_role_can_message
import myapplication.shared.generated.resources.manage_users_roles_header
import myapplication.shared.generated.resources.manage_users_you
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.ProcessingState
import ui.screens.accountoverview.event.EventOverviewScreenMenuSingletons
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** The roles that can be given; an account has one owner, who keeps that role. */
private val assignableRoles = listOf(AccountRole.Admin, AccountRole.Editor, AccountRole.Messenger)

/**
 * The account's users and their roles. Admins and owners (and the demo) change a role, remove a
 * user or add one by e-mail; the owner and the signed-in user themselves are not changed here.
 */
@Composable
fun ManageAccountUsersScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.ManageAccountUsers,
    processingState: ProcessingState,
    accountViewModel: AccountViewModel,
    onExit: () -> Unit,
) {
    // System back is claimed only in the single-pane layout.
    if (!isMultiPane) {
        KmmBackHandler(onExit)
    }
    val palette = MaterialTheme.customColorsPalette
    // In demo mode anyone may manage. Otherwise the signed-in user must be in the list and be an
    // admin or owner; if no entry matches, find returns null, and comparing null with true gives
    // false.
    val canManage = uiState.appMode is AppMode.Demo ||
        uiState.accountUsers.find { it.isActiveUser() }?.isAdminOrOwner() == true
    // All controls turn off while a save is processing, even for a user who may manage.
    val isEnabled = canManage && processingState is ProcessingState.NotProcessing
    // The add form's text and role live only in this screen, and the role starts at Editor.
    var newEmail by remember { mutableStateOf("") }
    var newRole by remember { mutableStateOf(AccountRole.Editor) }
    // A plain Scaffold titled with the account name: each change goes straight to the view model,
    // and there is no Save button.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(uiState.loadedAccount.accountName, color = palette.toolbarIconColors) },
                navigationIcon = { IconButton(onClick = onExit, content = EventOverviewScreenMenuSingletons.backArrowIcon) },
                backgroundColor = palette.toolbarBackground,
                elevation = 0.dp,
            )
        },
    ) {
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, isEditState = true, displayTitle = true, scrollState = rememberScrollState()) {
            // One row per user, in the order of uiState.accountUsers.
            uiState.accountUsers.forEach { user ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The signed-in user's own e-mail is followed by a space and the you label.
                    Text(
                        user.email + if (user.isActiveUser()) " " + stringResource(Res.string.manage_users_you) else "",
                        modifier = Modifier.weight(1f),
                        color = palette.primaryTextColor,
                        fontSize = contentTextSize,
                    )
                    // A row can be changed only when managing is enabled, the user is not the
                    // owner, and the user is not the one signed in. So nobody changes or removes
                    // their own entry here.
                    val isChangeable = isEnabled && user.role != AccountRole.Owner && !user.isActiveUser()
                    // Picking a role updates this existing user, identified by e-mail and userId.
                    RoleChooser(isChangeable, user.role) { role ->
                        accountViewModel.updateAccountUser(uiState, user.email, role, user.userId)
                    }
                    // The remove button appears only on changeable rows.
                    if (isChangeable) {
                        IconButton(onClick = { accountViewModel.removeAccountUser(uiState, user) }) {
                            Icon(Icons.Filled.Delete, contentDescription = "remove ${user.email}", tint = palette.secondaryTextColor)
                        }
                    }
                }
            }
            // The add section is hidden for users who may not manage and disabled while a save is
            // processing.
            if (canManage) {
                SpacerHeight(defaultMargin)
                Text(stringResource(Res.string.manage_users_add_header), color = palette.primaryTextColor, fontSize = headerFontSize)
                SpacerHeight(halfDefaultMargin)
                TextField(
                    value = newEmail,
                    onValueChange = { newEmail = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(Res.string.manage_users_email_label)) },
                    singleLine = true,
                    colors = NonBrandedTextFieldColors(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The new user's role is chosen from the same assignable roles offered for
                    // existing users.
                    RoleChooser(isEnabled, newRole) { newRole = it }
                    // Adding passes no userId, and the e-mail field clears at once, before the
                    // view model reports any result. The only check on the address is that it
                    // contains @, so an entry like a@ enables the button.
                    Button(
                        onClick = {
                            accountViewModel.updateAccountUser(uiState, newEmail, newRole)
                            newEmail = ""
                        },
                        enabled = isEnabled && newEmail.contains("@"),
                        colors = ButtonDefaults.buttonColors(backgroundColor = palette.buttonColorOne),
                    ) {
                        Text(stringResource(Res.string.manage_users_add_button), color = palette.primaryTextColor)
                    }
                }
            }
            SpacerHeight(defaultMargin)
            // The legend shows for every user, whether or not they can manage.
            RoleLegend()
        }
    }
}

/** The role as a button that opens the list of assignable roles (plain text when not changeable). */
@Composable
private fun RoleChooser(isChangeable: Boolean, role: AccountRole, onRoleChosen: (AccountRole) -> Unit) {
    // Each chooser keeps its own open flag, so only the tapped one opens.
    var isExpanded by remember { mutableStateOf(false) }
    Box {
        // When the role cannot be changed, the button is disabled: it shows the role name but
        // never opens the menu.
        TextButton(onClick = { isExpanded = true }, enabled = isChangeable) {
            Text(role.name, color = MaterialTheme.customColorsPalette.secondaryTextColor)
        }
        DropdownMenu(expanded = isExpanded, onDismissRequest = { isExpanded = false }) {
            // Only assignableRoles are offered, so Owner can never be picked here.
            assignableRoles.forEach {
                // The menu closes before the callback runs. Choosing the role a user already has
                // still calls onRoleChosen.
                DropdownMenuItem(onClick = {
                    isExpanded = false
                    onRoleChosen(it)
                }) {
                    Text(it.name)
                }
            }
        }
    }
}

/** What each role may do, as the event menu grants it. */
@Composable
private fun RoleLegend() {
    val palette = MaterialTheme.customColorsPalette
    Text(stringResource(Res.string.manage_users_roles_header), color = palette.primaryTextColor, fontSize = headerFontSize)
    SpacerHeight(halfDefaultMargin)
    Column {
        // Every role in AccountRole is listed, Owner included, with its rights taken from that
        // role's own flags.
        AccountRole.entries.forEach { role ->
            val rights = listOfNotNull(
                Res.string.manage_users_role_can_manage_account.takeIf { role == AccountRole.Owner || role == AccountRole.Admin },
                Res.string.manage_users_role_can_edit_event.takeIf { role.canEditYearData },
                Res.string.manage_users_role_can_edit_schedule.takeIf { role.canEditSchedule },
                Res.string.manage_users_role_can_message.takeIf { role.canMessage },
            ).map { stringResource(it) }
            // listOfNotNull drops each right whose takeIf test failed, so a role with no rights
            // prints its name, a colon and nothing after it. A role with only canEditSchedule and
            // canMessage reads as its name followed by those two texts joined by a comma.
            Text("${role.name}: ${rights.joinToString(", ")}", color = palette.secondaryTextColor, fontSize = contentTextSize)
        }
    }
}
