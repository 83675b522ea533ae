/*
 * Shows an event's app inside a phone-shaped frame under the account toolbar, and switches the
 * account view model into the draft-preview or live-app states. Both switch functions first store
 * the account and event ids in settings, then publish a new state that carries the loaded data
 * over. The frame holds a separate Voyager navigator, rebuilt whenever the account or event id
 * changes, so the preview keeps a navigation stack of its own.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.NavigatorDisposeBehavior
import data.account.model.Account
import data.account.model.EventReference
import models.customColorsPalette
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.EventLoadedData
import ui.screens.accountoverview.SINGLE_STAGE_WARNING_SEEN_KEY
import ui.theme.defaultMargin

/** A phone's height to width, for the preview frame. */
private const val PHONE_ASPECT_RATIO = 9f / 19f

/**
 * Shows screen (the event's app) in a phone-sized frame with a navigator of its own, started
 * afresh for each account and event. Back (the toolbar arrow, or the system back in single-pane
 * once the app has nothing left to go back to) calls onBack.
 */
@Composable
fun AccountAppPreviewScreen(
    isMultiPane: Boolean,
    eventReference: EventReference,
    loadedAccount: Account,
    screen: Screen,
    title: String,
    actions: @Composable RowScope.() -> Unit,
    onBack: () -> Unit,
) {
    // Enabled only in single pane; in multi-pane, the toolbar arrow is this screen's way back.
    BackHandler(enabled = !isMultiPane, onBack = onBack)
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.customColorsPalette.pagerBackgroundColor)) {
        TopAppBar(
            title = { Text(title, color = MaterialTheme.customColorsPalette.toolbarIconColors) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = MaterialTheme.customColorsPalette.toolbarIconColors)
                }
            },
            actions = actions,
            backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
        )
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // One shape serves both the border and the clip, so the content's corners follow the
            // frame's.
            val phoneShape = RoundedCornerShape(24.dp)
            // The frame takes the full height and derives its width from the ratio: 760dp high
            // gives 360dp wide. The inner 4dp padding matches the border width, so the clipped
            // content sits inside the border rather than under it.
            Box(
                modifier = Modifier
                    .padding(defaultMargin)
                    .fillMaxHeight()
                    .aspectRatio(PHONE_ASPECT_RATIO)
                    .border(4.dp, MaterialTheme.customColorsPalette.toolbarBackground, phoneShape)
                    .padding(4.dp)
                    .clip(phoneShape)
            ) {
                // Keying on both ids throws away the navigator and its history when either id
                // changes.
                key(loadedAccount.accountId, eventReference.eventId) {
                    // When this navigator leaves composition, its nested navigators and screen
                    // steps are disposed too.
                    Navigator(
                        screen,
                        disposeBehavior = NavigatorDisposeBehavior(disposeNestedNavigators = true, disposeSteps = true)
                    )
                }
            }
        }
    }
}

/** Shows the event's app from its draft content (or the demo's), for the event in the settings. */
fun AccountViewModel.previewDraftApp(uiState: EventLoadedData) = with(uiState) {
    // The ids are written before the state changes, so they are already stored when the preview
    // screen composes.
    setPreviewedEvent(uiState)
    // The warning flag reads as false when its key was never stored.
    _accountUiStateFlow.value = AccountUiState.PreviewDraftApp(
        yearData, eventReference, loadedAccount, accountList, appMode, accountUsers,
        isSeenSingleStageWarning = settings.getBoolean(SINGLE_STAGE_WARNING_SEEN_KEY, false),
    )
}

/** Shows the published event's app from its live content. */
fun AccountViewModel.openLiveApp(uiState: EventLoadedData) = with(uiState) {
    // Same order as the draft preview, ending in the live-app state.
    setPreviewedEvent(uiState)
    _accountUiStateFlow.value = AccountUiState.OpenLiveApp(
        yearData, eventReference, loadedAccount, accountList, appMode, accountUsers,
        isSeenSingleStageWarning = settings.getBoolean(SINGLE_STAGE_WARNING_SEEN_KEY, false),
    )
}

/** The previewed app shows the event named by these settings. */
private fun AccountViewModel.setPreviewedEvent(uiState: EventLoadedData) {
    settings.putString("activeAccount", uiState.loadedAccount.accountId)
    settings.putString("activeEventSelectedKey", uiState.eventReference.eventId)
}
