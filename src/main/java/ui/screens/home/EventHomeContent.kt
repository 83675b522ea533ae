/*
 * Builds the home screen of a loaded event from a FestivalDay. The parts are the drawer, the top
 * bar, the bottom tabs, the content of the chosen tab, a lineup-update banner, an artist profile
 * overlay, and an alarm-prompt dialog and a rank-explanation dialog. Every view reads from
 * festivalDay, and every user action is a call on homeViewModel. The GridViewModel is created here
 * and passed to GridScreen, and the desktop zoom buttons use that same instance, so both change
 * one hour size. The dialogs are composed after the Scaffold, outside its layout.
 */
package ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.LocalPlatformContext
import coil3.size.Size
import com.evdevio.SearchAction
import com.evdevio.SimpleToolbarIcon
import com.evdevio.getHardwareKeyboardModifier
import common.getUiColor
import common.gridExpandKeyTooltip
import common.gridShrinkKeyTooltip
import di.BatteryOptimizedChecker
import di.NotificationPermissionRequester
import di.OSPlatform
import kotlinx.coroutines.launch
import models.customColorsPalette
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import ui.elements.OkDialog
import ui.elements.artist.AlarmPrompt
import ui.elements.topbar.MainTopBar
import ui.screens.FestivalDay
import ui.screens.artists.ArtistsTab
import ui.screens.artists.PerformanceList
import ui.screens.artists.StageListTab
import ui.screens.artists.TimeTab
import ui.screens.drawer.AppMidDrawer
import ui.screens.drawer.EventTopDrawer
import ui.screens.drawer.notificationButtonAction
import ui.screens.grid.GridScreen
import ui.screens.grid.GridViewModel
import ui.screens.grid.GridZoom
import ui.screens.profile.ArtistProfileScreen
import ui.screens.settings.getStatusNavigationColorsModifier
import unnamed.AppScreens
import unnamed.ArtistListType
import unnamed.BottomNavigationScreens

/** The grid's default height of one hour, in dp. */
private const val DEFAULT_HOUR_SIZE = 120f

/** The loaded event home: drawer, top bar, the chosen tab, the artist profile above it and the dialogs. */
@Composable
internal fun EventHomeContent(homeViewModel: HomeViewModel, festivalDay: FestivalDay) {
    val navigator = LocalNavigator.currentOrThrow
    // The platform context is needed for the notification and battery checks and for image
    // precaching.
    val context = LocalPlatformContext.current
    // The window's size is the target size for the images that are precached.
    val windowSize = LocalWindowInfo.current.containerSize
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    // Shared by the top bar, which can open search, and by the back-key handler, which closes it.
    val isSearching = remember { mutableStateOf(false) }
    val contentSource = homeViewModel.contentSource
    // DEFAULT_HOUR_SIZE is the zoom level used when Settings has no stored hour size.
    val gridViewModel = koinInject<GridViewModel> { parametersOf(DEFAULT_HOUR_SIZE) }
    val notificationPermissionRequester = koinInject<NotificationPermissionRequester>()
    val batteryOptimizedChecker = koinInject<BatteryOptimizedChecker> { parametersOf(context) }
    // Both values are read once, when these states are created. AppMidDrawer receives the
    // MutableStates themselves, so it can change them.
    val isNotificationsEnabled = remember { mutableStateOf(notificationPermissionRequester.isNotificationsEnabled(context)) }
    val isBatteryOptimized = remember { mutableStateOf(batteryOptimizedChecker.isBatteryOptimized()) }
    val isSingleStage = festivalDay.isSingleStageView()
    // A single stage needs no time or stage lists: its schedule is the grid.
    val tabs = if (isSingleStage) listOf(BottomNavigationScreens.Grid, BottomNavigationScreens.Artists) else
        listOf(BottomNavigationScreens.Time, BottomNavigationScreens.StageList, BottomNavigationScreens.Grid, BottomNavigationScreens.Artists)

    // Keyed on the account id and event id, so images are precached again only when the event
    // changes, not on resize.
    LaunchedEffect(festivalDay.account.accountId, festivalDay.yearData.eventId) {
        homeViewModel.preCacheImages(context, Size(windowSize.width, windowSize.height))
    }
    // If the current tab is missing from the tab set, the Grid tab is selected. For example, Time
    // is missing when the day becomes single-stage.
    LaunchedEffect(isSingleStage) { if (festivalDay.homeScreen !in tabs) homeViewModel.selectTab(BottomNavigationScreens.Grid) }
    // The effect runs again whenever the drawer opens or closes, but it reports only the opening.
    LaunchedEffect(scaffoldState.drawerState.isOpen) { if (scaffoldState.drawerState.isOpen) homeViewModel.drawerOpened() }

    // The bottom navigation bar uses the event's colour when the event has one, and the palette's
    // toolbar background otherwise.
    val toolbarColor = festivalDay.getUiColor(MaterialTheme.customColorsPalette.toolbarBackground)
    val iconColor = MaterialTheme.customColorsPalette.toolbarIconColors
    Scaffold(
        modifier = getStatusNavigationColorsModifier(festivalDay).then(
            getHardwareKeyboardModifier(festivalDay) {
                // The back key closes one layer at a time: first the profile, then search, and
                // only then the screen. With a profile open during a search, the first press
                // closes only the profile.
                when {
                    festivalDay.showProfile != null -> homeViewModel.showProfile(null)
                    isSearching.value -> {
                        isSearching.value = false
                        // Clearing the query removes the search filter when search closes.
                        homeViewModel.search("")
                    }
                    else -> navigator.pop()
                }
            }
        ),
        scaffoldState = scaffoldState,
        backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
        drawerBackgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
        drawerContent = {
            EventTopDrawer(festivalDay.isPreview, contentSource, festivalDay, scaffoldState, navigator, homeViewModel::changeEvent)
            AppMidDrawer(festivalDay.isPreview, festivalDay, scaffoldState, navigator, isNotificationsEnabled, isBatteryOptimized)
        },
        topBar = {
            MainTopBar(
                homeViewModel = homeViewModel,
                modifier = Modifier,
                scaffoldState = scaffoldState,
                appScreens = when (festivalDay.homeScreen) {
                    // Time and Grid both map to AppScreens.Home.
                    BottomNavigationScreens.Artists -> AppScreens.Artists
                    BottomNavigationScreens.StageList -> AppScreens.StageList
                    else -> AppScreens.Home
                },
                festivalDay = festivalDay,
                isSearching = isSearching,
                isSearchable = festivalDay.isQuickSearchEnabled,
                leadingNavigationIcon = Icons.Filled.Menu,
            ) {
                // Zoom buttons appear only on desktop while the Grid tab is showing. They call the
                // same gridZoomed as the keyboard.
                if (festivalDay.platform is OSPlatform.Desktop && festivalDay.homeScreen is BottomNavigationScreens.Grid) {
                    SimpleToolbarIcon(true, GridZoom.ZoomOut.icon, gridShrinkKeyTooltip(festivalDay.platform)) {
                        gridViewModel.gridZoomed(GridZoom.ZoomOut.value)
                    }
                    SimpleToolbarIcon(true, GridZoom.ZoomIn.icon, gridExpandKeyTooltip(festivalDay.platform)) {
                        gridViewModel.gridZoomed(GridZoom.ZoomIn.value)
                    }
                }
                // The button's action runs in the composition's coroutine scope, which is
                // cancelled when this content leaves composition.
                if (festivalDay.isShowNotificationMessageToolbar) {
                    IconButton(onClick = { scope.launch { notificationButtonAction(scaffoldState, contentSource, navigator, festivalDay) } }) {
                        Icon(Icons.Filled.NotificationsActive, "New messages", tint = iconColor)
                    }
                }
                // The heart icon filled or empty shows whether only favourites are listed.
                IconButton(onClick = homeViewModel::toggleShowFavorites) {
                    Icon(
                        if (festivalDay.isShowArtistFavorites) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        "Only favourites",
                        tint = iconColor,
                    )
                }
                // The search button is hidden while a search is open.
                if (festivalDay.isQuickSearchEnabled && !isSearching.value) {
                    SearchAction(festivalDay.platform) { isSearching.value = true }
                }
            }
        },
        bottomBar = {
            BottomNavigation(backgroundColor = toolbarColor) {
                tabs.forEach { tab ->
                    BottomNavigationItem(
                        selected = festivalDay.homeScreen == tab,
                        onClick = { homeViewModel.selectTab(tab) },
                        icon = { Icon(tab.icon, null) },
                        label = { Text(if (isSingleStage && tab is BottomNavigationScreens.Grid) "Schedule" else stringResource(tab.title)) },
                        selectedContentColor = iconColor,
                        unselectedContentColor = MaterialTheme.customColorsPalette.secondaryTextColor,
                    )
                }
            }
        },
    ) { padding ->
        BoxWithConstraints(Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                // The banner sits above the tab content while festivalDay has lineup updates.
                if (festivalDay.performanceListUpdates.isNotEmpty()) {
                    LineupUpdates(homeViewModel, festivalDay)
                }
                when (festivalDay.homeScreen) {
                    BottomNavigationScreens.Time -> TimeTab(homeViewModel, festivalDay)
                    BottomNavigationScreens.StageList -> StageListTab(homeViewModel, festivalDay)
                    BottomNavigationScreens.Grid -> GridScreen(homeViewModel, gridViewModel, festivalDay)
                    BottomNavigationScreens.Artists -> ArtistsTab(homeViewModel, festivalDay)
                }
            }
            // The profile is composed after the Column, so it draws over the tab content. `this`
            // passes the BoxWithConstraints scope, which gives it the available size.
            festivalDay.showProfile?.let {
                ArtistProfileScreen(this, false, true, homeViewModel, festivalDay, it, 0.dp) { homeViewModel.showProfile(null) }
            }
        }
    }

    (festivalDay.alarmPrompt as? AlarmPrompt.Prompt)?.let { prompt ->
        val textColor = MaterialTheme.customColorsPalette.primaryTextColor
        // Dismissing the dialog counts as declining the alarm, the same as "No".
        AlertDialog(
            onDismissRequest = { homeViewModel.alarmPromptAnswered(false) },
            backgroundColor = MaterialTheme.customColorsPalette.dialogBackground,
            title = { Text("Set an alarm?", color = textColor) },
            text = { Text("Be reminded before ${prompt.displayPerformance.artistName} starts.", color = textColor) },
            confirmButton = { TextButton({ homeViewModel.alarmPromptAnswered(true) }) { Text("Set Alarm", color = textColor) } },
            dismissButton = { TextButton({ homeViewModel.alarmPromptAnswered(false) }) { Text("No", color = textColor) } },
        )
    }
    // The rank explanation appears once rank display is on and stays until it is dismissed, which
    // records it as seen.
    if (festivalDay.isShowFavoriteRanks && !festivalDay.isSeenRankDialog) {
        OkDialog(
            title = "Favourite Ranks",
            message = "Slide a favourite's rank to show how much you want to see it: its heart fills a third, two thirds or all the way.",
            onDismiss = homeViewModel::rankDialogSeen,
        )
    }
}

/** The performances the last lineup update changed, until the attendee has seen them. */
@Composable
private fun LineupUpdates(homeViewModel: HomeViewModel, festivalDay: FestivalDay) {
    Column(Modifier.fillMaxWidth().background(MaterialTheme.customColorsPalette.dialogBackground)) {
        Text(
            "The schedule changed. New or moved performances:",
            Modifier.padding(12.dp),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
        )
        // The list is capped at 240 dp and scrolls inside itself. It is drawn without a lazy
        // layout, because a vertical scroll gives its children unbounded height, which a lazy list
        // cannot be measured in.
        Column(Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState())) {
            PerformanceList(homeViewModel, festivalDay, festivalDay.performanceListUpdates, ArtistListType.Artist(true), null, isLazy = false)
        }
        // Marks the updates as seen through homeViewModel. The banner shows only while
        // performanceListUpdates is not empty.
        TextButton(onClick = homeViewModel::performanceUpdatesSeen, modifier = Modifier.padding(start = 4.dp)) {
            Text("OK", color = MaterialTheme.customColorsPalette.primaryTextColor)
        }
    }
}
