/*
 * Renders the side menu of an event's management screen: headed sections of text buttons whose
 * visibility depends on the active user's permissions or the demo flag, and whose highlight
 * depends on which AccountUiState subtype the current uiState is. EventOverviewScreenMenu picks
 * the width, scroll behaviour and back handling for single or multi pane and hands off to
 * EventOverviewScreenMenuContent, which lays out the sections with MenuHeader, ButtonSelectorBox
 * and EventMenuButton. A click either calls an AccountViewModel method with the current uiState,
 * or writes the event and account ids to Settings and pushes a DraftSpecialNavigator. Every button
 * first dismisses any snackbar showing in scaffoldState.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import cafe.adriel.voyager.navigator.Navigator
import com.russhwolf.settings.Settings
import data.account.model.Account
import data.account.model.EventReference
import data.user.AccountUsers
import di.AppMode
import di.KmmBackHandler
import di.OSPlatform
import di.createOsPlatform
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_event_published_no_website_lineup_disabled
import myapplication.shared.generated.resources.error_preview_live_app_not_published_error
import myapplication.shared.generated.resources.event_details_title
import myapplication.shared.generated.resources.event_edit_additional_content_title
import myapplication.shared.generated.resources.event_info_title
import myapplication.shared.generated.resources.event_management_title
import myapplication.shared.generated.resources.event_sponsorship_title
import myapplication.shared.generated.resources.engagement_title
import myapplication.shared.generated.resources.map_title
import myapplication.shared.generated.resources.faq_title
import myapplication.shared.generated.resources.management_title
import myapplication.shared.generated.resources.about_event_title
import myapplication.shared.generated.resources.address_and_directions_title
import myapplication.shared.generated.resources.account_details_title
import myapplication.shared.generated.resources.review_and_publish_title
import myapplication.shared.generated.resources.schedule_performances_title
import myapplication.shared.generated.resources.message_guests_title
import myapplication.shared.generated.resources.scheduled_messages_title
import myapplication.shared.generated.resources.preview_draft_mobile_title
import myapplication.shared.generated.resources.preview_live_mobile_title
import myapplication.shared.generated.resources.preview_apps_title
import myapplication.shared.generated.resources.overview_title
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.EventLoadedData
import ui.screens.accountoverview.account.getLeftMultiPaneSize
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftSpecialNavigator
import ui.theme.getDefaultMargin
import ui.theme.getHalfDefaultMargin
import models.customColorsPalette

/**
 * Outer container of the menu. In multi pane it is a fixed-width column of getLeftMultiPaneSize()
 * beside the other pane. In single pane it takes the full width and scrolls with the caller's
 * eventMenuScrollState, so the position can outlive this composable.
 */
@Composable
fun EventOverviewScreenMenu(isMultiPane: Boolean,
                            isDemo: Boolean,
                            navigator: Navigator,
                            viewModel: AccountViewModel,
                            uiState: EventLoadedData,
                            eventMenuScrollState: ScrollState,
                            scaffoldState: ScaffoldState) {
    // The system back gesture is only intercepted in single pane, where it sends the user back
    // through viewModel.returnToOverview. In multi pane, back is left to the caller, and the top
    // bar's arrow is the in-menu way out.
    if (!isMultiPane) {
        KmmBackHandler {
            viewModel.returnToOverview(
                uiState
            )
        }
    }

    // A single pane fills the screen, so it scrolls with the hoisted state; the multi-pane column
    // scrolls on its own below.
    val modifier: Modifier = if (isMultiPane) Modifier.width(getLeftMultiPaneSize()) else Modifier.fillMaxWidth().verticalScroll(eventMenuScrollState)
    // fillMaxHeight is added after the width or scroll choice, so both modes take the full
    // available height.
    Box(modifier = modifier.fillMaxHeight(),
        contentAlignment = Alignment.TopStart) {
        EventOverviewScreenMenuContent(isMultiPane, isDemo, navigator, viewModel, uiState, eventMenuScrollState, scaffoldState)
    }
}

/**
 * Builds the menu from the permission flags of the active user in uiState.accountUsers, plus
 * isDemo. Either one is enough to show a permission-gated group. Each button is wrapped in a
 * ButtonSelectorBox, which is highlighted when uiState is the state that button opens.
 */
@Composable
fun EventOverviewScreenMenuContent(isMultiPane: Boolean,
                                   isDemo: Boolean,
                                   navigator: Navigator,
                                   viewModel: AccountViewModel,
                                   uiState: EventLoadedData,
                                   eventMenuScrollState: ScrollState,
                                   scaffoldState: ScaffoldState) {
    // Only read by the Desktop check that gates the Website Management section.
    val currentOs = createOsPlatform()
    val eventReference: EventReference = uiState.eventReference
    val account: Account = uiState.loadedAccount
    val accountList = uiState.accountList
    // Shared key-value store, written just before a DraftSpecialNavigator is pushed.
    val settings: Settings = koinInject()
    // The background is left unspecified, so the highlight colour from the surrounding
    // ButtonSelectorBox is what shows behind each label.
    val buttonColors = ButtonDefaults.buttonColors(backgroundColor = Color.Unspecified)

    // find takes the first user for whom isActiveUser() is true. If none matches, activeUser is
    // null and the four flags below all become false.
    val activeUser: AccountUsers? = uiState.accountUsers.find { it.isActiveUser() }
    // With a null user and isDemo false, no permission group shows. The menu is then the Overview
    // section (multi pane only) and the Preview section, which has no permission gate.
    val isAdminOrOwner: Boolean = activeUser?.isAdminOrOwner() ?: false
    val isScheduleEditor: Boolean = activeUser?.canEditSchedule ?: false
    val isYearDataEditor: Boolean = activeUser?.canEditYearData ?: false
    val isMessaging: Boolean = activeUser?.canMessage ?: false

    // Section headers are 18 sp and button labels 16 sp, so headers stand out from the buttons
    // beneath them.
    val headerSize = 18.sp
    val buttonTextSize = 16.sp
    Box(
        modifier = Modifier.zIndex(0f)
            .background(MaterialTheme.customColorsPalette.toolbarBackground),
        contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // The top bar only appears in multi pane. Its title gets " DEMO" appended when
            // uiState.appMode is AppMode.Demo, which is checked separately from the isDemo
            // parameter. Its back arrow calls returnToAccountList rather than returnToOverview.
            if (isMultiPane) {
                TopAppBar(title = { Text(text = stringResource(Res.string.event_management_title) + if (uiState.appMode is AppMode.Demo) {
                        " DEMO"
                    } else { "" }, color = MaterialTheme.customColorsPalette.toolbarIconColors) },
                    navigationIcon = { IconButton(onClick = {viewModel.returnToAccountList(uiState)}) { Icon(Icons.Default.ArrowBack, contentDescription = null) } },
                    backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                    elevation = 0.dp
                )
            }
            Column(
                modifier = Modifier.background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
                    .fillMaxSize()
                    .then(if (isMultiPane) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            ) {
                // The event info entry only exists in multi pane. In single pane, the back handler
                // above covers returning to the overview.
                if (isMultiPane) {
                    MenuHeader(stringResource(Res.string.overview_title), headerSize)
                    // isMultiPane is already true inside this branch, so the highlight rests only
                    // on uiState being AccountUiState.EventLoaded.
                    ButtonSelectorBox(isMultiPane && uiState is AccountUiState.EventLoaded) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.event_info_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.returnToOverview(uiState)
                        }
                    }
                }

                // This header only shows for year data or schedule editors. Example: a user who is
                // admin or owner but has neither editor flag, with isDemo false, still gets
                // Account Details and Review and Publish below, but with no Management header
                // above them.
                if (isYearDataEditor || isScheduleEditor) {
                    MenuHeader(stringResource(Res.string.management_title), headerSize)
                }

                // Account details is gated by isDemo or isAdminOrOwner, the same condition as the
                // publishing group further down.
                if (isDemo || isAdminOrOwner) {
                    ButtonSelectorBox(uiState is AccountUiState.EditAccountFromEvent) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.account_details_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.editAccount(uiState)
                        }
                    }
                }

                // Year data editors, or demo mode, get seven editing entries: event details,
                // about, directions, FAQ, map, additional content and sponsors. Each is
                // highlighted when uiState is its matching Edit state, and each calls its own
                // viewModel edit method with uiState.
                if (isDemo || isYearDataEditor) {
                    ButtonSelectorBox(uiState is AccountUiState.EditEvent) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.event_details_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            // Unlike its siblings, this call also passes the loaded account,
                            // uiState.yearData, the event reference and the account list, all
                            // taken from uiState at the top of this function.
                            viewModel.editEvent(uiState, account, uiState.yearData, eventReference, accountList)
                        }
                    }
                    ButtonSelectorBox(uiState is AccountUiState.EditAbout) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.about_event_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.editAbout(uiState)
                        }
                    }
                    ButtonSelectorBox(uiState is AccountUiState.EditDirections) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.address_and_directions_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.editDirections(uiState)
                        }
                    }

                    ButtonSelectorBox(uiState is AccountUiState.EditFaq) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.faq_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.editFaq(uiState)
                        }
                    }
                    ButtonSelectorBox(uiState is AccountUiState.EditMap) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.map_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.editMap(uiState)
                        }
                    }

                    ButtonSelectorBox(uiState is AccountUiState.EditAdditionalContent) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.event_edit_additional_content_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.editAdditionalContent(uiState)
                        }
                    }

                    ButtonSelectorBox(uiState is AccountUiState.EditSponsor) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.event_sponsorship_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.editSponsors(uiState)
                        }
                    }
                }
                // The box is passed false, so this entry is never highlighted, since it leaves for
                // another screen instead of showing a uiState here.
                if (isDemo || isScheduleEditor) {
                    ButtonSelectorBox(false) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.schedule_performances_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            // Only this entry cancels the year data listener before leaving. The
                            // ids go into Settings before the push, so they are already stored
                            // when DraftSpecialNavigator is built with the NotPublishing key.
                            // Afterwards the view model is reset to the overview state.
                            viewModel.cancelYearDataListener()
                            settings.putString("activeEventSelectedKey", eventReference.eventId)
                            settings.putString("activeAccount", account.accountId)
                            navigator.push(DraftSpecialNavigator(DirectToPublishingType.NotPublishing.key, isDemo))
                            viewModel.returnToOverview(uiState)
                        }
                    }
                }
                // Same Settings writes, push and overview reset as the schedule entry, but with
                // the LivePublishing key and without cancelling the year data listener.
                if (isDemo || isAdminOrOwner) {
                    ButtonSelectorBox(false) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.review_and_publish_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            settings.putString("activeEventSelectedKey", eventReference.eventId)
                            settings.putString("activeAccount", account.accountId)
                            navigator.push(DraftSpecialNavigator(DirectToPublishingType.LivePublishing.key, isDemo))
                            viewModel.returnToOverview(uiState)
                        }
                    }
                    // Website Management only appears on Desktop, and only inside the admin or
                    // owner (or demo) group. Its entry is highlighted when uiState is
                    // DraftLineupPublishing.
                    if (currentOs is OSPlatform.Desktop) {
                        MenuHeader("Website Management", headerSize)
                        ButtonSelectorBox(uiState is AccountUiState.DraftLineupPublishing) {
                            EventMenuButton(
                                scaffoldState,
                                "Publish Draft Lineup",
                                buttonColors,
                                buttonTextSize
                            ) {
                                // If the event is already published, the draft lineup flow is
                                // blocked and an error naming the account is shown instead.
                                // Otherwise the ids are stored and the DraftLineupPublishing
                                // navigator is pushed, as in the entries above.
                                if (viewModel.isEventPublished(uiState.loadedAccount,
                                        uiState.yearData.eventId)) {
                                    viewModel.showError(Res.string.error_event_published_no_website_lineup_disabled, uiState.loadedAccount.accountName)
                                } else {
                                    settings.putString("activeEventSelectedKey", eventReference.eventId)
                                    settings.putString("activeAccount", account.accountId)
                                    navigator.push(
                                        DraftSpecialNavigator(
                                            DirectToPublishingType.DraftLineupPublishing.key,
                                            isDemo
                                        )
                                    )
                                    viewModel.returnToOverview(uiState)
                                }
                            }
                        }
                    }
                }

                // Engagement needs the messaging flag or demo mode. Each of its two entries is
                // highlighted when uiState is the state it opens.
                if (isDemo || isMessaging) {
                    MenuHeader(stringResource(Res.string.engagement_title), headerSize)
                    ButtonSelectorBox(uiState is AccountUiState.MessageGuests) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.message_guests_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            viewModel.messageGuests(uiState)
                        }
                    }
                    ButtonSelectorBox(uiState is AccountUiState.ScheduledMessageList) {
                        EventMenuButton(
                            scaffoldState,
                            stringResource(Res.string.scheduled_messages_title),
                            buttonColors,
                            buttonTextSize
                        ) {
                            // A click while the scheduled message list is already the current
                            // state does nothing beyond dismissing the snackbar, so the list is
                            // not opened a second time.
                            if (uiState !is AccountUiState.ScheduledMessageList) {
                                viewModel.openScheduledMessages(uiState)
                            }
                        }
                    }
                }

                // The Preview section has no permission check, so every user who reaches this menu
                // sees both preview entries.
                MenuHeader(stringResource(Res.string.preview_apps_title), headerSize)
                ButtonSelectorBox(uiState is AccountUiState.PreviewDraftApp) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.preview_draft_mobile_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        viewModel.previewDraftApp(uiState)
                    }
                }
                ButtonSelectorBox(uiState is AccountUiState.OpenLiveApp) {
                    EventMenuButton(
                        scaffoldState,
                        stringResource(Res.string.preview_live_mobile_title),
                        buttonColors,
                        buttonTextSize
                    ) {
                        // This is the reverse of the draft lineup check: the live app only opens
                        // for a published event, and an unpublished one shows an error naming the
                        // account.
                        if (viewModel.isEventPublished(uiState.loadedAccount, uiState.yearData.eventId)) {
                            viewModel.openLiveApp(uiState)
                        } else {
                            viewModel.showError(Res.string.error_preview_live_app_not_published_error, uiState.loadedAccount.accountName)
                        }
                    }
                }
                // Leaves one default margin below the last entry, so it does not sit flush against
                // the bottom edge of the scrolling column.
                Spacer(Modifier.height(getDefaultMargin()))
            }
        }
    }
}

/**
 * Section heading indented by the default margin. It takes topMargin + text height + bottomMargin
 * of vertical space. With the defaults, the gap above is one full default margin and the gap below
 * is half of one, so a header sits closer to its own buttons than to the section before it.
 */
@Composable
fun MenuHeader(text: String, fontSize: TextUnit, topMargin: Dp = getDefaultMargin(), bottomMargin: Dp = getHalfDefaultMargin()) {
    Spacer(Modifier.height(topMargin))
    Text(text = text,
         modifier = Modifier.fillMaxWidth()
             .padding(start = getDefaultMargin()),
         color = MaterialTheme.customColorsPalette.primaryTextColor,
         fontSize = fontSize,
         fontWeight = FontWeight.SemiBold
    )
    Spacer(Modifier.height(bottomMargin))
}

/**
 * Paints isSelectedColor or notSelectedColor behind content. The default colours are read from the
 * theme at each composition, so a theme change recolours the menu.
 */
@Composable
fun ButtonSelectorBox(isSelected: Boolean,
                      isSelectedColor: Color = MaterialTheme.customColorsPalette.artistBackgroundColor,
                      notSelectedColor: Color = MaterialTheme.customColorsPalette.pagerBackgroundColor,
                      content: @Composable () -> Unit) {
    Box(modifier = Modifier.background(if (isSelected) { isSelectedColor } else { notSelectedColor } ),
        contentAlignment = Alignment.TopStart) {
        content()
    }
}

/**
 * Full-width, left-indented text button for the menu. Before running onClick, it dismisses the
 * current snackbar, if any, so an error from an earlier click does not stay on screen over the
 * newly opened content.
 */
@Composable
private fun EventMenuButton(scaffoldState: ScaffoldState,
                            buttonText: String,
                            buttonColors: ButtonColors,
                            fontSize: TextUnit,
                            onClick: () -> Unit) {
    // remember keeps one interaction source across recompositions. The TextButton reports its
    // presses to it, and the extra white ripple on the modifier reads from it.
    val source = remember { MutableInteractionSource() }
    // The indication comes before the padding in the chain, so the white ripple covers the full
    // width, including the start indent. The padding then moves the button's own area to the right
    // of that indent.
    val modifier: Modifier = Modifier
        .fillMaxWidth()
        .indication(source, ripple(color = Color.White))
        .padding(start = getDefaultMargin())
    TextButton(
        onClick = {
            // Dismiss any visible snackbar before navigating
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            onClick()
        },
        modifier = modifier,
        interactionSource = source,
        colors = buttonColors
    ) {
        // fillMaxWidth makes the label span the whole button, so the text starts at the left
        // instead of being centred as TextButton content otherwise would be.
        Text(
            text = buttonText,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            fontSize = fontSize
        )
    }
}
