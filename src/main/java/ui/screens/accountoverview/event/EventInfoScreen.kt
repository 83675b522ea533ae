/*
 * Renders an opened event's read-only summary from AccountUiState.EventLoaded inside a scaffold
 * with its own top bar. Each detail goes through InfoLine, and InfoSection adds a header above a
 * list of lines only when the list has entries, so empty days, stages or about text leave no gap.
 * The title gains a DEMO suffix in demo app mode.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.ScrollState
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import di.AppMode
import di.KmmBackHandler
import extensions.toMonthDayString
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_about_event_header
import myapplication.shared.generated.resources.event_info_days
import myapplication.shared.generated.resources.event_info_draft
import myapplication.shared.generated.resources.event_info_published
import myapplication.shared.generated.resources.event_info_stages
import myapplication.shared.generated.resources.event_info_title
import myapplication.shared.generated.resources.event_time_zone_label
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.account.SingleOrMultiPaneLayout
import ui.screens.accountoverview.account.contentTextSize
import ui.screens.accountoverview.account.headerFontSize
import ui.theme.defaultMargin
import ui.theme.quarterDefaultMargin

/**
 * The opened event's overview: dates, zone, publishing state, festival days, stages, place and
 * about. A single pane lists the management menu below it (the multi-pane layout shows the menu
 * beside it), and back returns to the account.
 */
@Composable
fun EventInfoScreen(
    isMultiPane: Boolean,
    isDemo: Boolean,
    uiState: AccountUiState.EventLoaded,
    accountViewModel: AccountViewModel,
    navigator: Navigator,
    eventInfoScrollState: ScrollState,
    scaffoldState: ScaffoldState,
) {
    val palette = MaterialTheme.customColorsPalette
    val yearData = uiState.yearData
    if (!isMultiPane) {
        // Back is intercepted only in single pane, where this screen fills the window; it hands
        // the current state to returnToAccountList.
        KmmBackHandler { accountViewModel.returnToAccountList(uiState) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        stringResource(Res.string.event_info_title) + if (uiState.appMode is AppMode.Demo) " DEMO" else "",
                        color = palette.toolbarIconColors,
                    )
                },
                navigationIcon = if (isMultiPane) null else {
                    {
                        // The toolbar back button exists only in single pane and does the same as
                        // the system back handler above.
                        IconButton(
                            onClick = { accountViewModel.returnToAccountList(uiState) },
                            content = EventOverviewScreenMenuSingletons.backArrowIcon,
                        )
                    }
                },
                backgroundColor = palette.toolbarBackground,
                elevation = 0.dp,
            )
        },
    ) {
        SingleOrMultiPaneLayout(isMultiPane = isMultiPane, displayTitle = true, scrollState = eventInfoScrollState) {
            Text(uiState.loadedAccount.accountName, color = palette.primaryTextColor, fontSize = headerFontSize)
            InfoLine(uiState.eventReference.getInfoDisplayDate())
            // The place line appears only when directions exist and their short location is not
            // blank.
            yearData.directions?.shortLocation()?.takeIf { it.isNotBlank() }?.let { InfoLine(it) }
            // The published or draft label comes from the view model's check for this account and
            // event id, made on each composition.
            InfoLine(
                stringResource(
                    if (accountViewModel.isEventPublished(uiState.loadedAccount, uiState.eventReference.eventId)) {
                        Res.string.event_info_published
                    } else {
                        Res.string.event_info_draft
                    }
                )
            )
            // The zone always gives one line, so this section is always shown.
            InfoSection(Res.string.event_time_zone_label, listOf(yearData.zoneId.id))
            // Each day reads as its weekday name with only the first letter upper case, then a
            // comma and toMonthDayString's text; for example MONDAY becomes Monday.
            InfoSection(Res.string.event_info_days, yearData.dateList.map { day ->
                day.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() } + ", " + toMonthDayString(day)
            })
            InfoSection(Res.string.event_info_stages, yearData.stageList.map { it.name })
            // Wrapping about in a list and dropping blank text lets InfoSection hide the about
            // header when there is no text.
            InfoSection(Res.string.account_about_event_header, listOf(yearData.about).filter { it.isNotBlank() })
            SpacerHeight(defaultMargin)
            if (!isMultiPane) {
                // The menu content is handed this screen's scroll and scaffold state, so it
                // scrolls with the details above it.
                EventOverviewScreenMenuContent(false, isDemo, navigator, accountViewModel, uiState, eventInfoScrollState, scaffoldState)
            }
        }
    }
}

@Composable
private fun InfoLine(text: String) {
    // Each line gets its own quarter-margin gap above it.
    SpacerHeight(quarterDefaultMargin)
    Text(text, color = MaterialTheme.customColorsPalette.secondaryTextColor, fontSize = contentTextSize)
}

/** A header with one line per entry; nothing when there are no entries. */
@Composable
private fun InfoSection(header: StringResource, lines: List<String>) {
    // An empty list renders nothing, not even the header or its spacing.
    if (lines.isNotEmpty()) {
        SpacerHeight(defaultMargin)
        Text(stringResource(header), color = MaterialTheme.customColorsPalette.primaryTextColor, fontSize = headerFontSize)
        lines.forEach { InfoLine(it) }
    }
}
