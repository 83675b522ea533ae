/*
 * Draws the screen for an opened account in Compose. It has a scaffold with a top bar and, in
 * single-pane mode only, a navigation drawer, around a scrolling body. The body shows the account
 * name, image previews, links, socials, and events split into upcoming and past lists.
 * AccountOpenedScreen works out the admin-or-owner flag from the active user and hands it, with
 * the ui state and view model, to both the scaffold and the body. Most user actions go to
 * AccountViewModel; the back arrow only closes the drawer, and link taps go to browseUrl.
 * isMultiPane decides whether the title, navigation icon and drawer appear and which button labels
 * are used.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Approval
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues

import common.TimeProvider

import di.AppMode
import di.browseUrl

import extensions.plus

import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_links_header
import myapplication.shared.generated.resources.account_screen_manage_users_multipane_button_text
import myapplication.shared.generated.resources.account_screen_manage_users_single_button_text
import myapplication.shared.generated.resources.account_screen_edit_account_button_text
import myapplication.shared.generated.resources.account_screen_edit_button_text
import myapplication.shared.generated.resources.account_open_event_helper_text
import myapplication.shared.generated.resources.account_past_events_title
import myapplication.shared.generated.resources.account_screen_title
import myapplication.shared.generated.resources.account_store_url_text
import myapplication.shared.generated.resources.account_upcoming_events_title
import myapplication.shared.generated.resources.account_website_url_text

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

import ui.elements.SpacerHeight
import ui.elements.SpacerWidth
import ui.elements.WigglingFirstTimeIcon
import ui.screens.accountoverview.AccountDrawer
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.profile.SocialBar
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin
import ui.theme.halfDefaultMargin
import ui.theme.quarterDefaultMargin
import models.customColorsPalette

/**
 * Entry point for the opened-account state. It computes the admin-or-owner flag once and passes it
 * to both the toolbar and the body, so both gate their admin controls on the same value.
 */
@Composable
internal fun AccountOpenedScreen(
    isMultiPane: Boolean,
    accountViewModel: AccountViewModel,
    uiState: AccountUiState.AccountOpened,
    accountOpenedScrollState: ScrollState,
) {
    // find returns the first user for which isActiveUser() is true, or null when no user matches,
    // including when accountUsers is empty.
    val activeUser = uiState.accountUsers.find { it.isActiveUser() }
    // A missing active user counts as not admin or owner. The admin-only toolbar buttons and the
    // add-event button then stay hidden unless the app is in Demo mode.
    val isAdminOrOwner = activeUser?.isAdminOrOwner() ?: false
    // rememberScaffoldState keeps the drawer state across recompositions. The same state object
    // drives the menu toggle, the back arrow and AccountDrawer, so all three see one open or
    // closed drawer.
    AccountOpenedScaffold(
        isMultiPane = isMultiPane,
        isAdminOrOwner = isAdminOrOwner,
        uiState = uiState,
        accountViewModel = accountViewModel,
        scaffoldState = rememberScaffoldState(),
    ) {
        // The scaffold's padding values are not passed on; the body receives only the flags, the
        // state, the view model and the caller-owned scroll state.
        AccountOpenedScreenContent(
            isMultiPane,
            isAdminOrOwner,
            uiState,
            accountViewModel,
            accountOpenedScrollState,
        )
    }
}

/**
 * Builds the Material scaffold: a top bar whose title, navigation icon and actions depend on
 * isMultiPane, the app mode and the admin-or-owner flag, and a drawer that exists only in
 * single-pane mode. The caller's content lambda is passed straight through as the scaffold body.
 */
@Composable
internal fun AccountOpenedScaffold(
    isMultiPane: Boolean,
    isAdminOrOwner: Boolean,
    uiState: AccountUiState.AccountOpened,
    accountViewModel: AccountViewModel,
    scaffoldState: ScaffoldState,
    content: @Composable (PaddingValues) -> Unit,
) {
    // drawerState.open() and close() are suspend functions, so click handlers launch them in this
    // composition-bound scope rather than calling them directly.
    val coroutineScope = rememberCoroutineScope()

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                title = {
                    if (!isMultiPane) {
                        // The title is drawn only in single-pane mode; in multi-pane mode the
                        // title slot stays empty.
                        Text(
                            (if (uiState.appMode is AppMode.Demo) {
                                // Demo mode appends the literal " DEMO" to the localized title, so
                                // a title "Account" shows as "Account DEMO".
                                stringResource(Res.string.account_screen_title) + " DEMO"
                            } else {
                                stringResource(Res.string.account_screen_title)
                            }),
                            color = MaterialTheme.customColorsPalette.toolbarIconColors,
                        )
                    }
                },
                navigationIcon = if (isMultiPane) {
                    // In multi-pane mode there is no navigation icon. Because drawerContent is
                    // also null there, the drawer cannot be opened at all.
                    null
                } else {
                    {
                        // The menu icon gets the first argument true, the Menu icon, the toolbar
                        // tint, a click handler that toggles the drawer, and
                        // uiState.isMenuOpenedOnce as its last argument.
                        WigglingFirstTimeIcon(
                            true,
                            Icons.Filled.Menu,
                            MaterialTheme.customColorsPalette.toolbarIconColors,
                            {
                                // The toggle reads isOpen before suspending and tells the view
                                // model first, with drawerClosed or drawerOpened and the current
                                // uiState, and only then runs the close or open animation. The
                                // view model's record of the drawer therefore changes before the
                                // drawer itself moves.
                                coroutineScope.launch {
                                    scaffoldState.drawerState.apply {
                                        if (isOpen) {
                                            accountViewModel.drawerClosed(uiState)
                                            close()
                                        } else {
                                            accountViewModel.drawerOpened(uiState)
                                            open()
                                        }
                                    }
                                }
                            },
                            uiState.isMenuOpenedOnce,
                        )
                        // The back arrow sits next to the menu icon in the same navigation slot.
                        // It only closes the drawer and, unlike the menu toggle, makes no view
                        // model call.
                        IconButton(
                            onClick = {
                                coroutineScope.launch {
                                    scaffoldState.drawerState.apply {
                                        close()
                                    }
                                }
                            },
                        ) {
                            Icon(
                                Icons.Filled.ArrowBack,
                                contentDescription = "back",
                                tint = MaterialTheme.customColorsPalette.toolbarIconColors
                            )
                        }
                    }
                },
                actions = {
                    if (uiState.accountUsers.isEmpty()) {
                        // This icon-only button appears only when the account has no users. It
                        // passes the loaded account and the full account list to openAccount.
                        TextButton(
                            onClick = {
                                accountViewModel.openAccount(
                                    uiState.loadedAccount,
                                    uiState.accountList
                                )
                            },
                            modifier = Modifier.padding(end = halfDefaultMargin),
                        ) {
                            Row() {
                                Icon(
                                    Icons.Filled.Approval,
                                    contentDescription = "Open Account icon",
                                    modifier = Modifier.padding(end = halfDefaultMargin),
                                    tint = MaterialTheme.customColorsPalette.toolbarIconColors
                                )
                            }
                        }
                    }

                    if (uiState.appMode is AppMode.Demo && !isMultiPane) {
                        // Sign out is offered only in Demo mode and only in single-pane layout.
                        TextButton(
                            onClick = {
                                accountViewModel.signOut()
                            },
                            modifier = Modifier.padding(end = halfDefaultMargin),
                        ) {
                            Row() {
                                Icon(
                                    Icons.Filled.Logout,
                                    contentDescription = "Sign Out",
                                    modifier = Modifier.padding(end = halfDefaultMargin),
                                    tint = MaterialTheme.customColorsPalette.toolbarIconColors
                                )
                            }
                        }
                    }
                    if (uiState.appMode is AppMode.Demo || isAdminOrOwner) {
                        // Manage-users and edit share one gate: Demo mode, or an active user who
                        // is admin or owner. Each picks a longer or shorter label resource
                        // depending on isMultiPane.
                        TextButton(
                            onClick = {
                                accountViewModel.openManageUsers(uiState)
                            },
                            modifier = Modifier.padding(end = halfDefaultMargin)
                        ) {
                            Text(
                                if (isMultiPane) {
                                    stringResource(Res.string.account_screen_manage_users_multipane_button_text)
                                } else {
                                    stringResource(Res.string.account_screen_manage_users_single_button_text)
                                },
                                color = MaterialTheme.customColorsPalette.toolbarIconColors
                            )
                        }
                        // Edit calls editAccount with the whole uiState. The body's image previews
                        // trigger the same call.
                        TextButton(
                            onClick = {
                                accountViewModel.editAccount(uiState)
                            },
                            modifier = Modifier.padding(end = halfDefaultMargin)
                        ) {
                            Text(
                                if (isMultiPane) {
                                    stringResource(Res.string.account_screen_edit_account_button_text)
                                } else {
                                    stringResource(Res.string.account_screen_edit_button_text)
                                },
                                color = MaterialTheme.customColorsPalette.toolbarIconColors
                            )
                        }
                    }
                },
                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                elevation = 0.dp // Removes the box shadow for M2
            )
        },
        drawerContent = if (isMultiPane) {
            null
        } else {
            {
                // The drawer receives the same scaffoldState as the toolbar, so it shares drawer
                // state with the menu and back buttons.
                AccountDrawer(uiState, accountViewModel, scaffoldState)
            }
        },
        content = content
    )
}

/**
 * Lays out the account body inside SingleOrMultiPaneLayout in a fixed order: name, image previews,
 * divider, links, socials, upcoming events, add-event button, then past events. Events are split
 * by a 24-hour grace period after their end. The scroll state is owned by the caller, so the
 * position is kept wherever that state is held.
 */
@Composable
internal fun AccountOpenedScreenContent(
    isMultiPane: Boolean,
    isAdminOrOwner: Boolean,
    uiState: AccountUiState.AccountOpened,
    accountViewModel: AccountViewModel,
    accountOpenedScrollState: ScrollState,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.customColorsPalette.artistBackgroundColor),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Both the outer column and the pane layout get artistBackgroundColor, so the background
        // is the same whichever layout isMultiPane selects.
        SingleOrMultiPaneLayout(
            isMultiPane = isMultiPane,
            layoutBackgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor,
            scrollState = accountOpenedScrollState
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally){
                SpacerHeight(defaultMargin)
                Text(
                    uiState.loadedAccount.accountName,
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = headerFontSize,
                    textAlign = TextAlign.Center,
                )
                SpacerHeight(defaultMargin)
                // isAdminOrOwner is forwarded to the previews. Clicking them calls editAccount,
                // the same action as the toolbar edit button.
                AccountImagePreviews(
                    isAdminOrOwner = isAdminOrOwner,
                    bannerImageUrl = uiState.loadedAccount.bannerImageUrl,
                    iconImageUrl = uiState.loadedAccount.iconImageUrl,
                    onPreviewsClicked = {
                        accountViewModel.editAccount(uiState)
                    },
                )
                SpacerHeight(defaultMargin)
                // Drawn as a 2.dp-high divider filled with the toolbar background color,
                // separating the account header from the sections below.
                val horizontalLineHeight = 2.dp
                Divider(
                    modifier = Modifier.height(horizontalLineHeight).background(MaterialTheme.customColorsPalette.toolbarBackground),
                )
                // isNotBlank treats an empty or whitespace-only URL as absent, so a storeUrl of "
                // " hides the store link.
                val isWebsiteUrl = uiState.loadedAccount.websiteUrl.isNotBlank()
                val isStoreUrl = uiState.loadedAccount.storeUrl.isNotBlank()
                // The links header is drawn only when at least one of the two URLs is present.
                if (isWebsiteUrl || isStoreUrl) {
                    SpacerHeight(doubleDefaultMargin)
                    Text(
                        text = stringResource(Res.string.account_links_header),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = headerFontSize,
                    )
                    SpacerHeight(defaultMargin)

                    if (isWebsiteUrl) {
                        WebsiteLink(
                            title = Res.string.account_website_url_text,
                            url = uiState.loadedAccount.websiteUrl,
                        )
                    }
                    if (isStoreUrl) {
                        // The gap between links is added only when both are shown, so a lone store
                        // link sits directly under the header spacing.
                        if (isWebsiteUrl) {
                            SpacerHeight(defaultMargin)
                        }
                        WebsiteLink(
                            title = Res.string.account_store_url_text,
                            url = uiState.loadedAccount.storeUrl,
                        )
                    }
                }
                // The socials section, with its literal "Socials" header, appears only when
                // socialList has at least one entry.
                if (uiState.loadedAccount.socialList.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(doubleDefaultMargin))
                    Text(
                        text = "Socials",
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = headerFontSize,
                    )
                    SpacerHeight(defaultMargin)
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        SocialBar(
                            socialList = uiState.loadedAccount.socialList,
                            iconColor = MaterialTheme.customColorsPalette.secondaryTextColor,
                        )
                    }
                }
                // true: event ended less than 24 hours ago or is still upcoming; false: past event
                val openEventsMap = uiState.loadedAccount.eventList.groupBy { selectedEvent ->
                    selectedEvent.endDate.plus(
                        24,
                        DateTimeUnit.HOUR) >= TimeProvider.getTime(selectedEvent.timeZoneId)
                }

                // The upcoming header is always drawn, even when no event falls in the upcoming
                // group. The past header further down appears only when there are past events.
                Spacer(modifier = Modifier.height(doubleDefaultMargin))
                Text(
                    text = stringResource(Res.string.account_upcoming_events_title),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = headerFontSize,
                )
                // The italic helper line shows until isEventOpenedOnce becomes true. It is
                // repeated under the past-events header, so both sections can show it at once.
                if (!uiState.isEventOpenedOnce) {
                    Spacer(modifier = Modifier.height(quarterDefaultMargin))
                    Text(
                        text = stringResource(Res.string.account_open_event_helper_text),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.customColorsPalette.secondaryTextColor,
                        fontStyle = FontStyle.Italic
                    )
                }
                // groupBy creates a key only when at least one event falls into that group. With
                // no upcoming events, openEventsMap[true] is null and this block is skipped. For
                // example, an event ending at 10:00 stays here until 10:00 the next day in its own
                // time zone, and then moves to the past list.
                openEventsMap[true]?.let { openEvents ->
                    if (openEvents.isNotEmpty()) {
                        SpacerHeight(halfDefaultMargin)
                        // Each event row remembers its own interaction source. The clickable and
                        // the trailing white ripple share it, so one press drives both
                        // indications.
                        openEvents.forEach { selectedEvent ->
                            val interactionSource = remember { MutableInteractionSource() }
                            // clip comes before clickable, so the press effect is confined to the
                            // 8.dp rounded corners. The click passes uiState, the loaded account,
                            // the account list and this event to eventSelected.
                            Column(
                                modifier = Modifier.clip(RoundedCornerShape(8.dp)).fillMaxWidth().clickable(
                                    interactionSource = interactionSource,
                                    indication = LocalIndication.current,
                                    onClick = {
                                        accountViewModel.eventSelected(
                                            uiState = uiState,
                                            loadedAccount = uiState.loadedAccount,
                                            accountList = uiState.accountList,
                                            eventReference = selectedEvent
                                        )
                                    }
                                ).indication(interactionSource, ripple(color = Color.White)),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Upcoming rows get their 12.dp vertical space from padding on the
                                // Row; past rows get it from spacers around the Row.
                                Row(
                                    modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Icon(
                                        Icons.Filled.Edit,
                                        "edit event",
                                        modifier = Modifier.size(24.dp),
                                        tint = MaterialTheme.customColorsPalette.secondaryTextColor,
                                    )
                                    SpacerWidth(halfDefaultMargin)
                                    // The row text is whatever getInfoDisplayDate returns for the
                                    // event; the Edit icon beside it is decorative and has no
                                    // handler of its own.
                                    Text(
                                        text = selectedEvent.getInfoDisplayDate(),
                                        color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                        fontSize = contentTextSize,
                                    )
                                }
                            }
                        }
                    }
                }

                // Same gate as the toolbar's manage and edit buttons: Demo mode, or an
                // admin-or-owner active user. It sits between the upcoming and past lists.
                if (uiState.appMode is AppMode.Demo || isAdminOrOwner) {
                    Box(
                        contentAlignment = Alignment.TopStart
                    ) {
                        val interactionSource = remember { MutableInteractionSource() }
                        // The button background is set to the screen background so it blends in,
                        // and the remembered interaction source is shared with the white ripple on
                        // the clipped modifier. The click passes uiState, the loaded account and
                        // the account list to addNewEvent.
                        TextButton(
                            onClick = {
                                accountViewModel.addNewEvent(
                                    uiState,
                                    uiState.loadedAccount,
                                    uiState.accountList
                                )
                            },
                            interactionSource = interactionSource,
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = MaterialTheme.customColorsPalette.artistBackgroundColor
                            ),
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                                .indication(interactionSource, ripple(color = Color.White))
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Filled.Add,
                                    "add event",
                                    modifier = Modifier.size(24.dp),
                                    tint = MaterialTheme.customColorsPalette.secondaryTextColor,
                                )
                                SpacerWidth(halfDefaultMargin)
                                Column(
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    Text(
                                        text = "Add an event",
                                        color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                        fontStyle = FontStyle.Italic,
                                        fontSize = contentTextSize,
                                    )
                                }
                            }
                        }
                    }
                }

                // The past section exists only when at least one event ended more than 24 hours
                // ago in its own time zone.
                openEventsMap[false]?.let { closedEvents ->
                    if (closedEvents.isNotEmpty()) {
                        // The gap above the past header depends on whether upcoming rows were
                        // drawn. With upcoming rows it is defaultMargin; with none, only the
                        // always-present upcoming header and possibly the add button are above,
                        // and doubleDefaultMargin is used.
                        if (openEventsMap[true]?.isNotEmpty() == true) {
                            SpacerHeight(defaultMargin)
                        } else {
                            SpacerHeight(doubleDefaultMargin)
                        }
                        Text(
                            text = stringResource(Res.string.account_past_events_title),
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.customColorsPalette.primaryTextColor,
                            fontSize = headerFontSize,
                        )
                        if (!uiState.isEventOpenedOnce) {
                            Spacer(modifier = Modifier.height(quarterDefaultMargin))
                            Text(
                                text = stringResource(Res.string.account_open_event_helper_text),
                                modifier = Modifier.fillMaxWidth(),
                                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                fontStyle = FontStyle.Italic
                            )
                        }
                        SpacerHeight(halfDefaultMargin)
                        // Past rows repeat the upcoming row structure, with the same eventSelected
                        // call, clip order and shared interaction source, and use spacers instead
                        // of Row padding for vertical spacing.
                        closedEvents.forEach { selectedEvent ->
                            val interactionSource = remember { MutableInteractionSource() }
                            Column(
                                modifier = Modifier.clip(RoundedCornerShape(8.dp)).fillMaxWidth().clickable(
                                    interactionSource = interactionSource,
                                    indication = LocalIndication.current,
                                    onClick = {
                                        accountViewModel.eventSelected(
                                            uiState = uiState,
                                            loadedAccount = uiState.loadedAccount,
                                            accountList = uiState.accountList,
                                            eventReference = selectedEvent
                                        )
                                    }
                                ).indication(interactionSource, ripple(color = Color.White)),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                SpacerHeight(12.dp)
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Icon(
                                        Icons.Filled.Edit,
                                        "edit event",
                                        modifier = Modifier.size(24.dp),
                                        tint = MaterialTheme.customColorsPalette.secondaryTextColor,
                                    )
                                    SpacerWidth(halfDefaultMargin)
                                    Text(
                                        text = selectedEvent.getInfoDisplayDate(),
                                        color = MaterialTheme.customColorsPalette.secondaryTextColor,
                                        fontSize = contentTextSize,
                                    )
                                }
                                SpacerHeight(12.dp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a localized label followed by the URL text in urlColor. Only the URL text is clickable,
 * and a click calls browseUrl with the same string that is displayed. Both texts use
 * wrapContentWidth, so the clickable area covers just the URL's own width rather than the whole
 * row.
 */
@Composable
internal fun WebsiteLink(title: StringResource, url: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = stringResource(title),
            modifier = Modifier.wrapContentWidth(),
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            fontSize = contentTextSize,
        )
        Text(
            text = url,
            modifier = Modifier.wrapContentWidth().clickable {
                // The URL is passed to browseUrl unchanged; the caller has already filtered out
                // blank values.
                browseUrl(url)
            },
            color = MaterialTheme.customColorsPalette.urlColor,
            fontSize = contentTextSize,
        )
    }
}
