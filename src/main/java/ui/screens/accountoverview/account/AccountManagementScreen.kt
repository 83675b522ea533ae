/*
 * Shows the account overview screen. It builds an AccountViewModel for demo or normal mode and
 * collects three of its state flows. It then picks between a single-pane and a two-pane layout
 * from the available width. The collected states drive the dialogs for leaving an event with
 * unsaved changes, snackbar messages, navigation to sign-in, and which menu appears in each pane.
 * Scroll states and the ScaffoldState are created once at the top and shared by both layouts, so
 * the same objects reach every child whichever layout is chosen.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.foundation.layout.BoxWithConstraints
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.koin.getScreenModel
import coil3.compose.LocalPlatformContext
import com.russhwolf.settings.Settings
import common.isMultiPaneUi
import di.AppMode
import di.OSPlatform
import extensions.keyboardDismissOnFastSwipeDown
import models.customColorsPalette
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_exit_due_to_changes_dialog_message
import myapplication.shared.generated.resources.editing_exit_due_to_changes_dialog_title
import myapplication.shared.generated.resources.editing_exit_due_to_changes_help_dialog_message
import myapplication.shared.generated.resources.editing_exit_due_to_changes_help_dialog_title
import ui.elements.EventInfoChangedDialog
import ui.elements.OkDialog
import ui.screens.accountoverview.AccountManagement
import ui.screens.accountoverview.AccountScreenChooserMenu
import ui.screens.accountoverview.AccountSnackBar
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.EventLoadedData
import ui.screens.accountoverview.ExitDueToChangesState
import ui.screens.accountoverview.event.EventOverviewScreenMenu
import ui.screens.home.isKeyboardVisible
import ui.screens.settings.getStatusNavigationColorsModifier
import ui.screens.signin.SignedOutThemedScreen

/**
 * isDemo chooses AppMode.Demo or AppMode.Normal when the view model is built, and it is also
 * passed down to the menus.
 */
class AccountManagementScreen(val isDemo: Boolean) : Screen {
    @Composable
    override fun Content() {
        // This runs on every composition of Content, not only when the screen is first opened.
        println("OPENING ACCOUNT OVERVIEW - Local Navigator ${LocalNavigator.current}")
        val context = LocalPlatformContext.current
        val settings = koinInject<Settings>()
        val osPlatform = koinInject<OSPlatform>()
        // These scroll states are remembered outside BoxWithConstraints and handed to both layout
        // branches, so changing between one and two panes keeps the same state objects.
        val accountListScrollState = rememberLazyListState()
        val eventInfoScrollState = rememberScrollState()
        val accountOpenedScrollState = rememberScrollState()
        val eventMenuScrollState = rememberScrollState()
        val scheduledNotificationScrollState = rememberLazyListState()
        // The same ScaffoldState serves the snackbar host here and is also passed to the child
        // menus.
        val scaffoldState = rememberScaffoldState()
        val navigator = LocalNavigator.currentOrThrow

        BoxWithConstraints {
            // This is recomputed whenever the constraints of the box change, so resizing can
            // switch layouts during composition.
            val isMultiPane = isMultiPaneUi(this)
            SignedOutThemedScreen { isDarkMode ->
                val viewModel =
                    getScreenModel<AccountViewModel>(
                        parameters = {
                            parametersOf(
                                if (isDemo) AppMode.Demo else AppMode.Normal,
                                context,
                            )
                        },
                    )

                // collectAsStateWithLifecycle stops collecting while the lifecycle is below
                // STARTED, so these values can lag until the screen is visible again.
                val accountState = viewModel.accountUiStateFlow.collectAsStateWithLifecycle()
                val saveUserEventInfoStatus = viewModel.exitEventDueToChangesFlow.collectAsStateWithLifecycle()
                val snackBarFlow = viewModel.errorMessageStateFlow.collectAsStateWithLifecycle()
                // With no error this is the empty string, which still keys the snackbar effect
                // below.
                val snackBarMessage =
                    snackBarFlow.value?.let {
                        stringResource(it.title, it.errorCode)
                    } ?: ""

                // Both Dialog and Processing keep the dialog on screen, and only Processing turns
                // on its progress indicator.
                if (saveUserEventInfoStatus.value is ExitDueToChangesState.Dialog ||
                    saveUserEventInfoStatus.value is ExitDueToChangesState.Processing
                ) {
                    val showProgress = saveUserEventInfoStatus.value is ExitDueToChangesState.Processing
                    EventInfoChangedDialog(
                        inProgress = showProgress,
                        title = stringResource(Res.string.editing_exit_due_to_changes_dialog_title),
                        message = stringResource(Res.string.editing_exit_due_to_changes_dialog_message),
                        onHelp = { viewModel.showMultiUserHelpDialog() },
                        onExitAnyway = { viewModel.reloadAccountDueToChangesList() },
                    )
                }
                // In ShowHelp the changes dialog above is not composed, so this help dialog takes
                // its place until it is dismissed.
                if (saveUserEventInfoStatus.value is ExitDueToChangesState.ShowHelp) {
                    OkDialog(
                        title = stringResource(Res.string.editing_exit_due_to_changes_help_dialog_title),
                        message = stringResource(Res.string.editing_exit_due_to_changes_help_dialog_message),
                        onDismiss = { viewModel.exitMultiUserHelpDialog() },
                    )
                }

                // The effect restarts only when the message text changes, so a repeated identical
                // message does not relaunch it unless the text has changed in between. It also
                // runs once with the empty string on first composition.
                LaunchedEffect(snackBarMessage) {
                    showSnackbarAndClear(snackBarMessage, scaffoldState, viewModel)
                }

                // Keyed on the state value, so each new state cancels the previous run and starts
                // navigateToSignInIfSignedOut again.
                LaunchedEffect(accountState.value) {
                    // The State holder is passed instead of its value, so code inside reads the
                    // current value rather than the one captured at launch.
                    navigateToSignInIfSignedOut(accountState, navigator)
                }

                // In the multi-pane layout the account list is shown next to the detail pane
                if (accountState.value is AccountUiState.AccountListLoaded && (isMultiPane == true)) {
                    (accountState.value as AccountUiState.AccountListLoaded).let {
                        // This call is made during composition, so it repeats on every
                        // recomposition while the state is AccountListLoaded and the layout has
                        // two panes.
                        viewModel.showAccountList(it.accountList)
                    }
                }

                val keyboardController = LocalSoftwareKeyboardController.current
                // The swipe-down dismissal is added only on iOS while the keyboard is visible.
                // Otherwise the bare Modifier leaves the chain below unchanged.
                val modifier =
                    if (isKeyboardVisible() && osPlatform is OSPlatform.IOS) {
                        Modifier.keyboardDismissOnFastSwipeDown(keyboardController)
                    } else {
                        Modifier
                    }

                // The status and navigation color modifier comes first, and the optional keyboard
                // modifier is appended after it.
                Scaffold(
                    modifier = getStatusNavigationColorsModifier(true, MaterialTheme.customColorsPalette.toolbarBackground).then(modifier),
                    scaffoldState = scaffoldState,
                    snackbarHost = {
                        SnackbarHost(it) { data ->
                            Popup {
                                Column {
                                    AccountSnackBar(data)
                                    if (isMultiPane) {
                                        // In the two-pane layout a 64 dp gap is added under the
                                        // snackbar inside the popup.
                                        Spacer(modifier = Modifier.height(64.dp))
                                    }
                                }
                            }
                        }
                    },
                    content = { paddingValues ->
                        if (accountState.value !is AccountUiState.MessageGuests &&
                            accountState.value !is AccountUiState.ScheduledMessageList
                        ) {
                            // Keyed on Unit, this runs once each time the condition becomes true
                            // and the effect enters composition. Moving from ScheduledMessageList
                            // to any state other than MessageGuests therefore scrolls the
                            // scheduled list back one time.
                            LaunchedEffect(Unit) {
                                scrollScheduledNotificationsToTop(scheduledNotificationScrollState)
                            }
                        }
                        if (!isMultiPane) {
                            // In a single pane the chooser menu fills the whole content area by
                            // itself.
                            AccountScreenChooserMenu(
                                isMultiPane = isMultiPane,
                                isDemo = isDemo,
                                settings = settings,
                                accountViewModel = viewModel,
                                uiState = accountState.value,
                                scheduledMessageScrollState = scheduledNotificationScrollState,
                                eventInfoScrollState = eventInfoScrollState,
                                eventMenuScrollState = eventMenuScrollState,
                                navigator = navigator,
                                accountOpenedScrollState = accountOpenedScrollState,
                                scaffoldState = scaffoldState,
                                accountListScrollState = accountListScrollState,
                            )
                        } else {
                            // The left pane depends on the state type, and the right pane always
                            // holds the chooser menu.
                            Row {
                                // EventLoadedData is checked first, so it wins for a state that
                                // matches both types. Any other state leaves the left pane empty,
                                // and the weighted right pane takes the full width.
                                when (accountState.value) {
                                    is EventLoadedData -> {
                                        EventOverviewScreenMenu(
                                            isDemo = isDemo,
                                            viewModel = viewModel,
                                            uiState = accountState.value as EventLoadedData,
                                            isMultiPane = isMultiPane,
                                            navigator = navigator,
                                            eventMenuScrollState = eventMenuScrollState,
                                            scaffoldState = scaffoldState,
                                        )
                                    }
                                    is AccountManagement -> {
                                        AccountListScreen(
                                            isMultiPane = isMultiPane,
                                            viewModel = viewModel,
                                            accountOverview = accountState.value as AccountManagement,
                                            accountListScrollState = accountListScrollState,
                                        )
                                    }
                                    else -> {}
                                }
                                // weight 1.0F gives this column all the width the left pane leaves
                                // over.
                                Column(
                                    modifier =
                                        getStatusNavigationColorsModifier(true, Color.White)
                                            .weight(1.0F)
                                            .background(MaterialTheme.customColorsPalette.pagerBackgroundColor),
                                ) {
                                    // The arguments are the same as in the single-pane call, so
                                    // the right pane shows the same menu with the same shared
                                    // scroll states.
                                    AccountScreenChooserMenu(
                                        isMultiPane = isMultiPane,
                                        isDemo = isDemo,
                                        settings = settings,
                                        accountViewModel = viewModel,
                                        uiState = accountState.value,
                                        scheduledMessageScrollState = scheduledNotificationScrollState,
                                        eventInfoScrollState = eventInfoScrollState,
                                        eventMenuScrollState = eventMenuScrollState,
                                        navigator = navigator,
                                        accountOpenedScrollState = accountOpenedScrollState,
                                        scaffoldState = scaffoldState,
                                        accountListScrollState = accountListScrollState,
                                    )
                                }
                            }
                        }
                    },
                )
            }
        }
    }
}
