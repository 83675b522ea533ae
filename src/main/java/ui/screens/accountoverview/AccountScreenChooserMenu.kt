/*
 * Picks which account or event management screen to show for the current AccountUiState and passes
 * each screen what it needs: the multi-pane flag, the view model, the state object itself and any
 * scroll state the caller holds. Control goes one way round. The view model emits a state, this
 * function renders the matching screen, and that screen's callbacks call view model methods with
 * the same state object. Those calls are how the next state is produced. Two branches also have
 * side effects: the draft publishing branch writes the selected event and account into Settings
 * before it starts a nested navigator, and the event-loaded branch notifies the view model each
 * time the lifecycle reaches STARTED.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.ScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior
import com.russhwolf.settings.Settings
import di.AppMode
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_unable_to_save_date_error_message
import myapplication.shared.generated.resources.event_unable_to_save_date_error_title
import myapplication.shared.generated.resources.preview_draft_mobile_app_title
import myapplication.shared.generated.resources.preview_live_mobile__app_title
import myapplication.shared.generated.resources.sign_out_screen_message
import org.jetbrains.compose.resources.stringResource
import ui.elements.OkDialog
import ui.screens.accountoverview.account.AccountEmptyScreen
import ui.screens.accountoverview.account.AccountListScreen
import ui.screens.accountoverview.account.AccountOpenedScreen
import ui.screens.accountoverview.account.AddFestivalScreenContent
import ui.screens.accountoverview.account.EditAccountLocation
import ui.screens.accountoverview.account.EditAccountScreenContent
import ui.screens.accountoverview.account.LoadAccountListScreen
import ui.screens.accountoverview.account.ManageAccountUsersScreen
import ui.screens.accountoverview.event.AccountAppPreviewScreen
import ui.screens.accountoverview.event.AddOrEditEventScreenContent
import ui.screens.accountoverview.event.EditAboutScreen
import ui.screens.accountoverview.event.EditAdditionalContentScreen
import ui.screens.accountoverview.event.EditDirectionsScreen
import ui.screens.accountoverview.event.EditFaqScreen
import ui.screens.accountoverview.event.EditMapScreen
import ui.screens.accountoverview.event.EditSponsorScreen
import ui.screens.accountoverview.event.EventInfoScreen
import ui.screens.accountoverview.event.EventMessageGuestsScreen
import ui.screens.accountoverview.event.EventOverviewScreenMenu
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftSpecialNavigator
import ui.screens.home.PreviewHomeScreenNavigator
import ui.screens.scheduledNotifications.ScheduledNotificationScreen

/**
 * The scroll states are created by the caller and passed in, so each list or page keeps its
 * position when the state moves to another screen and back.
 */
@Composable
fun AccountScreenChooserMenu(
    isMultiPane: Boolean,
    isDemo: Boolean,
    settings: Settings,
    uiState: AccountUiState,
    accountViewModel: AccountViewModel,
    navigator: Navigator,
    scaffoldState: ScaffoldState,
    accountListScrollState: LazyListState,
    eventMenuScrollState: ScrollState,
    eventInfoScrollState: ScrollState,
    accountOpenedScrollState: ScrollState,
    scheduledMessageScrollState: LazyListState,
) {
    // Most branches are matched with a type check and can read that variant's fields, such as
    // eventReference, yearData or processingState. SignedOut and SignedIn are matched by value and
    // carry no data.
    when (uiState) {
        is AccountUiState.AccountListLoaded -> {
            AccountListScreen(
                isMultiPane,
                accountViewModel,
                uiState,
                accountListScrollState,
            )
        }

        is AccountUiState.AccountOpened -> {
            AccountOpenedScreen(
                isMultiPane,
                accountViewModel,
                uiState,
                accountOpenedScrollState,
            )
        }

        is AccountUiState.AddNewAccount -> {
            AddFestivalScreenContent(
                isMultiPane,
                uiState,
                accountViewModel
            )
        }

        is AccountUiState.AddNewEvent -> {
            // Back is intercepted only in single-pane mode. With multi-pane on, this handler is
            // disabled. Both the back press and the screen's own exit callback call
            // exitAddNewEvent with the same state.
            BackHandler(enabled = !isMultiPane) { accountViewModel.exitAddNewEvent(uiState) }
            AddOrEditEventScreenContent(
                uiState,
                isMultiPane,
                accountViewModel,
            ) {
                accountViewModel.exitAddNewEvent(uiState)
            }
        }

        is AccountUiState.DraftLineupPublishing -> {
            // These writes run in the composable body, not inside an effect, so they repeat on
            // every recomposition of this branch.
            settings.putString("activeEventSelectedKey", uiState.eventReference.eventId)
            settings.putString("activeAccount", uiState.loadedAccount.accountId)
            val showInitialString = DirectToPublishingType.DraftLineupPublishing.key
            // A nested Voyager navigator is started with the publishing type key as its starting
            // instruction. Its dispose behaviour disposes its steps and any navigators nested
            // inside it.
            Navigator(
                DraftSpecialNavigator(
                    showInitialString,
                    isDemo
                ),
                disposeBehavior = NavigatorDisposeBehavior(
                    disposeSteps = true,
                    disposeNestedNavigators = true
                )
            )
        }

        is AccountUiState.PreviewDraftApp -> {
            // The dialog appears only when the year has exactly one stage and the warning has not
            // been seen yet. For example, a stageList of size 1 with the flag false shows it,
            // while a size of 2 never does. Dismissing it calls hasSeenSingleStageWarning, and the
            // dialog stays up until a state with the flag set comes back. The preview below is
            // composed either way.
            if (uiState.yearData.stageList.size == 1 && !uiState.isSeenSingleStageWarning) {
                OkDialog(
                    title = "Single Stage Layout",
                    message = "This is a special layout for when there is only 1 stage.\n\nWhen there is more than 1 stage, the bottom bar will feature other schedule viewing options, and non schedule information is moved to the left pullout menu",
                ) {
                    accountViewModel.hasSeenSingleStageWarning(uiState)
                }
            }
            // The draft preview sets the demo flag from appMode being AppMode.Demo. The trailing
            // lambda returns to the overview.
            AccountAppPreviewScreen(
                isMultiPane,
                uiState.eventReference,
                uiState.loadedAccount,
                PreviewHomeScreenNavigator (
                    isLiveEventPreview = false,
                    isDemo = uiState.appMode is AppMode.Demo
                ),
                stringResource(Res.string.preview_draft_mobile_app_title),
                {}
            ) { accountViewModel.returnToOverview(uiState) }
        }

        is AccountUiState.OpenLiveApp -> {
            // This uses the same single-stage check as the draft preview, applied to the live app
            // state.
            if (uiState.yearData.stageList.size == 1 && !uiState.isSeenSingleStageWarning) {
                OkDialog(
                    title = "Single Stage Layout",
                    message = "This is a special layout for when there is only 1 stage.\n\nWhen there is more than 1 stage, the bottom bar will feature other schedule viewing options, and non schedule information is moved to the left pullout menu",
                ) {
                    accountViewModel.hasSeenSingleStageWarning(uiState)
                }
            }
            // The live preview always passes isDemo = false, whatever the isDemo parameter or app
            // mode is.
            AccountAppPreviewScreen(
                isMultiPane,
                uiState.eventReference,
                uiState.loadedAccount,
                PreviewHomeScreenNavigator (
                    isLiveEventPreview = true,
                    isDemo = false
                ),
                stringResource(Res.string.preview_live_mobile__app_title),
                {}
            ) { accountViewModel.returnToOverview(uiState) }
        }

        is AccountUiState.EditAccount -> {
            // The same edit screen serves two states, and EditAccountLocation tells it which one
            // it is in. Field changes go through updateAccountDetails and saving goes through
            // saveAccountDetails. Leaving this variant calls exitEditAccount.
            EditAccountScreenContent(
                isMultiPane,
                EditAccountLocation.Account,
                uiState.updatedFestivalAccountSpecificData,
                uiState.processingState,
                accountViewModel,
                updateChangedDetails = {
                    accountViewModel.updateAccountDetails(uiState, it)
                },
                saveAllDetailsAndNext = {
                    accountViewModel.saveAccountDetails(uiState, it)
                }
            ) {
                accountViewModel.exitEditAccount(uiState)
            }
        }

        is AccountUiState.EditAccountFromEvent -> {
            // When account editing was opened from an event, leaving calls returnToOverview
            // instead of exitEditAccount.
            EditAccountScreenContent(
                isMultiPane,
                EditAccountLocation.Event,
                uiState.updatedFestivalAccountSpecificData,
                uiState.processingState,
                accountViewModel,
                updateChangedDetails = {
                    accountViewModel.updateAccountDetails(uiState, it)
                },
                saveAllDetailsAndNext = {
                    accountViewModel.saveAccountDetails(uiState, it)
                }
            ) {
                accountViewModel.returnToOverview(uiState)
            }
        }

        is AccountUiState.EditAbout -> {
            EditAboutScreen(
                isMultiPane,
                uiState,
                accountViewModel
            )
        }

        is AccountUiState.EditAdditionalContent -> {
            EditAdditionalContentScreen(
                isMultiPane,
                uiState,
                accountViewModel
            )
        }

        is AccountUiState.EditDirections -> {
            // The directions and FAQ screens get processingState as a separate argument, next to
            // the full state.
            EditDirectionsScreen(
                isMultiPane,
                uiState,
                uiState.processingState,
                accountViewModel
            )
        }

        is AccountUiState.EditEvent -> {
            // As with adding an event, back is intercepted only in single-pane mode. Here it
            // returns to the overview.
            BackHandler(enabled = !isMultiPane) { accountViewModel.returnToOverview(uiState) }
            // When the chosen dates are invalid, a resource-based error dialog is drawn over the
            // still-composed edit form. Dismissing it calls invalidDateDialogDismissed with the
            // current state.
            if (uiState.isChosenDatesInvalid()) {
                OkDialog(
                    title = Res.string.event_unable_to_save_date_error_title,
                    message = Res.string.event_unable_to_save_date_error_message,
                ) {
                    accountViewModel.invalidDateDialogDismissed(uiState)
                }
            }
            AddOrEditEventScreenContent(
                uiState,
                isMultiPane,
                accountViewModel
            ) {
                accountViewModel.returnToOverview(uiState)
            }
        }

        is AccountUiState.EditFaq -> {
            EditFaqScreen(
                isMultiPane,
                uiState,
                uiState.processingState,
                accountViewModel
            )
        }

        is AccountUiState.EditMap -> {
            EditMapScreen(
                uiState,
                isMultiPane,
                accountViewModel
            )
        }

        is AccountUiState.EditSponsor -> {
            EditSponsorScreen(
                isMultiPane,
                uiState,
                accountViewModel
            )
        }

        is AccountUiState.ErrorScreen -> {
            // The error branch shows the exception through string interpolation, so the text is
            // whatever its toString returns.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
            ) {
                // No retry or back action is offered here. The only text is the error line.
                Text(
                    "ERROR: ${uiState.exception}",
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                )
            }
        }

        is AccountUiState.EventLoaded -> {
            // The lifecycle owner is read during composition so the effect below can suspend on
            // it.
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keying on Unit launches the effect once each time this branch enters composition. A
            // later EventLoaded state does not restart it, so the block keeps the accountId and
            // yearData from the state it was launched with.
            LaunchedEffect(Unit) {
                // repeatOnLifecycle runs the block each time the lifecycle reaches STARTED and
                // cancels it when the lifecycle drops below that. So the view model is called
                // again on every return to the foreground, not just once.
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    accountViewModel.eventLoadedScreenResumed(
                        uiState.loadedAccount.accountId,
                        uiState.yearData,
                    )
                }
            }

            // The event info and event menu screens are the only ones here that get the outer
            // navigator and scaffold state.
            EventInfoScreen(
                isMultiPane,
                isDemo,
                uiState,
                accountViewModel,
                navigator,
                eventInfoScrollState,
                scaffoldState
            )
        }

        is AccountUiState.EventManagementMenu -> {
            EventOverviewScreenMenu(
                isMultiPane,
                isDemo = isDemo,
                navigator,
                accountViewModel,
                uiState,
                eventMenuScrollState,
                scaffoldState
            )
        }

        is AccountUiState.ManageAccountUsers -> {
            // The user management screen always gets ProcessingState.NotProcessing, not a value
            // from the state. Its exit callback calls exitManageUsers.
            ManageAccountUsersScreen(
                isMultiPane,
                uiState,
                ProcessingState.NotProcessing,
                accountViewModel,
            ) {
                accountViewModel.exitManageUsers(uiState)
            }
        }

        is AccountUiState.MessageGuests -> {
            EventMessageGuestsScreen(
                isMultiPane,
                uiState,
                accountViewModel
            )
        }

        is AccountUiState.NoAccountFound -> {
            AccountEmptyScreen(
                isMultiPane,
                uiState,
                accountViewModel
            )
        }

        is AccountUiState.ScheduledMessageList -> {
            ScheduledNotificationScreen(
                isMultiPane,
                accountViewModel,
                uiState,
                scheduledMessageScrollState,
            )
        }

        // After sign-out, a centred message fills the pane on the pager background colour.
        AccountUiState.SignedOut -> {
            Box(
                modifier = Modifier
                    .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {

                Text(
                    text = stringResource(Res.string.sign_out_screen_message),
                    color = MaterialTheme.customColorsPalette.primaryTextColor
                )
            }
        }

        // Once signed in, a loading screen that receives only the view model is shown, until the
        // view model emits a list or an empty-account state.
        AccountUiState.SignedIn -> {
            LoadAccountListScreen(accountViewModel)
        }
    }
}
