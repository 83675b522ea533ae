/*
 * Shows one event's draft schedule, either for editing or for review before publishing.
 * DraftScheduleScreen loads the active account and its selected year data. It then builds a
 * DraftViewModel and a HomeViewModel and draws DraftScheduleContent inside EventThemedContent,
 * which supplies the festivalDay that the tabs, lists and grid read. The draft view model owns the
 * editing: the content collects its uiState, isProcessing and message flows and sends every action
 * back to it. DraftEditorDialogs shows whichever editor or confirmation the model's actionState
 * names, while tab choice and time filtering go through the home view model and come back through
 * festivalDay.
 */
package ui.screens.draftSchedule

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import coil3.compose.LocalPlatformContext
import com.russhwolf.settings.Settings
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import di.ContentSource
import di.DarkModeChanger
import extensions.toDisplayTime
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_cancel
import myapplication.shared.generated.resources.draft_lineup_publish_button
import myapplication.shared.generated.resources.draft_show_all_times
import myapplication.shared.generated.resources.draft_swap_title
import myapplication.shared.generated.resources.error_generic_message
import myapplication.shared.generated.resources.review_and_publish_title
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.getKoin
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import ui.elements.FullScreenErrorMessage
import ui.elements.SimpleTextButton
import ui.screens.EventThemedContent
import ui.screens.FestivalDay
import ui.screens.artists.EditMode
import ui.screens.draftSchedule.EditorActionState.EditArtist
import ui.screens.draftSchedule.EditorActionState.EditStage
import ui.screens.draftSchedule.editing.EditArtistDialog
import ui.screens.draftSchedule.editing.EditPerformanceDialog
import ui.screens.draftSchedule.editing.EditStageDialog
import ui.screens.draftSchedule.editing.EditingFindNextConfirmDialog
import ui.screens.draftSchedule.editing.EditingSwapConfirmDialog
import ui.screens.draftSchedule.explorer.DraftArtistList
import ui.screens.draftSchedule.explorer.DraftExplorerToolbar
import ui.screens.draftSchedule.explorer.DraftPerformanceList
import ui.screens.draftSchedule.explorer.DraftStageList
import ui.screens.draftSchedule.publishing.PublishingReviewHeader
import ui.screens.grid.GridScreen
import ui.screens.grid.GridViewModel
import ui.screens.home.HomeViewModel
import unnamed.ArtistListType
import unnamed.BottomNavigationScreens

/** The grid's hour height until the organizer zooms. */
private const val DRAFT_GRID_HOUR_SIZE = 120f

/** The explorer's tabs: performances by time and as a grid, the stages, the artists. */
private val explorerTabs = listOf(
    BottomNavigationScreens.Time, BottomNavigationScreens.Grid, BottomNavigationScreens.StageList, BottomNavigationScreens.Artists
)

/**
 * The draft schedule of the event in the settings keys "activeAccount"/"activeEventSelectedKey":
 * the editor, or (publishingTypeParam) the review before publishing the live app or the website's
 * draft lineup. Demo content when isDemo, else the draft.
 */
class DraftScheduleScreen(private val publishingTypeParam: String, private val isDemo: Boolean) : Screen {
    // uniqueScreenKey gives each instance its own key, so the screen models remembered under it
    // are not shared with another DraftScheduleScreen on the stack.
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // The same choice selects the repository content below and is passed to the HomeViewModel,
        // so both read demo content or both read the draft.
        val contentSource = if (isDemo) ContentSource.Demo else ContentSource.Draft
        val settings = koinInject<Settings>()
        // The repository is resolved with the content source as its parameter; getAccount and
        // getYearData below read through it.
        val accountRepository = koinInject<AccountRepositoryApi> { parametersOf(contentSource) }
        // Starts as null, which shows the progress bar, and runs when Content enters composition.
        // The account is fetched first. If that fails, its Failure becomes the result and the year
        // data is never requested; otherwise the result is the year data's own Failure or a
        // Success holding both.
        val loaded by produceState<ResultOf<Pair<Account, YearData>>?>(null) {
            val accountId = settings.getString("activeAccount", "")
            value = when (val account = accountRepository.getAccount(accountId)) {
                is ResultOf.Failure -> account
                is ResultOf.Success -> when (val yearData = accountRepository.getYearData(accountId, settings.getString("activeEventSelectedKey", ""))) {
                    is ResultOf.Failure -> yearData
                    is ResultOf.Success -> ResultOf.Success(account.result to yearData.result)
                }
            }
        }
        // Read before the load finishes, so the error screen's Back button can pop it. It may be
        // null, and then Back does nothing.
        val enclosingNavigator = HackyNavigatorForDrafts.current
        when (val event = loaded) {
            // Still loading.
            null -> LinearProgressIndicator(Modifier.fillMaxWidth())
            is ResultOf.Failure -> FullScreenErrorMessage(stringResource(Res.string.error_generic_message), "Back") { enclosingNavigator?.pop() }
            is ResultOf.Success -> {
                // Koin and the platform context are read during composition, outside the
                // rememberScreenModel lambdas that use them.
                val koin = getKoin()
                val context = LocalPlatformContext.current
                // Created once under this screen's key, so recompositions keep the same model. The
                // publishing type is rebuilt from its key here, and fromKey throws if
                // publishingTypeParam matches none of the three keys.
                val draftViewModel = rememberScreenModel {
                    koin.get<DraftViewModel> { parametersOf(event.result.first, event.result.second, DirectToPublishingType.fromKey(publishingTypeParam), isDemo, context) }
                }
                // Collected as state, so theming follows changes to the dark mode setting.
                val darkModeState by koinInject<DarkModeChanger>().darkModeState.collectAsState()
                // The dark mode value only reaches this model when it is first created. Later
                // changes reach EventThemedContent through darkModeState, but not this model's
                // parameters.
                val homeViewModel = rememberScreenModel { koin.get<HomeViewModel> { parametersOf(darkModeState, contentSource, isDemo) } }
                // The lambda receives festivalDay, which the draft content reads for the selected
                // tab, the performance lists, the time filter and the opened performance.
                EventThemedContent(homeViewModel, true, isSystemInDarkTheme(), darkModeState) { festivalDay ->
                    // The toolbar's back arrow leaves the draft section.
                    CompositionLocalProvider(LocalNavigator provides enclosingNavigator) {
                        DraftScheduleContent(draftViewModel, homeViewModel, festivalDay)
                    }
                }
            }
        }
    }
}

/**
 * Lays out the draft section in one of two forms: an editor with the explorer toolbar, four tabs
 * and an add button, or a publishing review with a plain back bar and a single list.
 */
@Composable
private fun DraftScheduleContent(draftViewModel: DraftViewModel, homeViewModel: HomeViewModel, festivalDay: FestivalDay) {
    val uiState by draftViewModel.uiState.collectAsState()
    // Until uiState becomes Editing, only a progress bar is drawn. The early return also skips the
    // scaffold and the dialogs, which both need the Editing state.
    val editing = uiState as? EditorViewUiState.Editing ?: return LinearProgressIndicator(Modifier.fillMaxWidth())
    // isProcessing drives the progress bar above the content, and message drives the snackbar.
    val isProcessing by draftViewModel.isProcessing.collectAsState()
    val message by draftViewModel.message.collectAsState()
    val scaffoldState = rememberScaffoldState()
    // Keyed on the message. showSnackbar suspends until the snackbar is dismissed, then
    // messageShown sets the flow back to null. Without that reset the same text could not be shown
    // again, because a StateFlow does not emit a value equal to its current one. A new message
    // cancels this effect, and with it the snackbar on screen.
    LaunchedEffect(message) {
        message?.let {
            scaffoldState.snackbarHostState.showSnackbar(it)
            draftViewModel.messageShown()
        }
    }
    // The grid is created with DRAFT_GRID_HOUR_SIZE, 120, as its hour height.
    val gridViewModel = koinInject<GridViewModel> { parametersOf(DRAFT_GRID_HOUR_SIZE) }
    // Remembered here and handed to the toolbar, so the search flag survives recomposition.
    val isSearching = remember { mutableStateOf(false) }
    // The selected tab is held by the home view model; selectTab below changes it, and the new
    // value comes back through festivalDay.
    val tab = festivalDay.homeScreen
    // Only NotPublishing gets the toolbar, tabs and add button. LivePublishing and
    // DraftLineupPublishing get the back bar and the review list.
    val isEditor = draftViewModel.directToPublishingType is DirectToPublishingType.NotPublishing
    // The grid opens a performance as the event home opens an artist: here it is edited.
    LaunchedEffect(festivalDay.showProfile) {
        // The opened value is passed straight to editPerformance, which fills the performance
        // editor from it.
        festivalDay.showProfile?.let {
            // The home model's showProfile is handed null before the editor opens, so the grid's
            // choice is not left pending there.
            homeViewModel.showProfile(null)
            draftViewModel.editPerformance(it)
        }
    }
    // The BoxWithConstraints scope is passed to the toolbar as its first argument.
    BoxWithConstraints {
        Scaffold(
            scaffoldState = scaffoldState,
            snackbarHost = accountSnackbarHost,
            topBar = {
                if (isEditor) {
                    // The second argument is true only on the Time and Grid tabs.
                    DraftExplorerToolbar(
                        this, tab is BottomNavigationScreens.Time || tab is BottomNavigationScreens.Grid,
                        scaffoldState, festivalDay, homeViewModel, gridViewModel, tab, isSearching
                    )
                } else {
                    val navigator = LocalNavigator.current
                    // NotPublishing never reaches this branch, so the title is the review title
                    // for LivePublishing and the draft lineup publish label otherwise.
                    TopAppBar(
                        title = {
                            Text(
                                stringResource(if (draftViewModel.directToPublishingType is DirectToPublishingType.LivePublishing) Res.string.review_and_publish_title else Res.string.draft_lineup_publish_button),
                                color = MaterialTheme.customColorsPalette.toolbarIconColors,
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = { navigator?.pop() }) {
                                // A null content description leaves the icon without a spoken
                                // label.
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = MaterialTheme.customColorsPalette.toolbarIconColors)
                            }
                        },
                        backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                    )
                }
            },
            bottomBar = {
                if (isEditor) {
                    // Only the four explorerTabs are offered, in their list order.
                    BottomNavigation(backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground) {
                        explorerTabs.forEach {
                            // A tab counts as selected when it equals festivalDay.homeScreen.
                            // Clicking hands the tab to the home model, and the new selection
                            // arrives through festivalDay on the next composition.
                            BottomNavigationItem(
                                selected = it == tab,
                                onClick = { homeViewModel.selectTab(it) },
                                icon = { Icon(it.icon, null) },
                                label = { Text(stringResource(it.title)) },
                                selectedContentColor = MaterialTheme.customColorsPalette.primaryTextColor,
                                unselectedContentColor = MaterialTheme.customColorsPalette.secondaryTextColor,
                            )
                        }
                    }
                }
            },
            floatingActionButton = {
                if (isEditor) {
                    // The add button creates what the current tab lists. On Time and Grid it opens
                    // a new performance with a blank artist id, which addPerformance gives the
                    // first date and the first stage.
                    FloatingActionButton(
                        onClick = {
                            when (tab) {
                                // A null stage opens the stage editor for a new stage; saveStage
                                // then appends it with a random key.
                                BottomNavigationScreens.StageList -> draftViewModel.openEditor(EditStage(null))
                                // A null artist opens the artist editor for a new artist.
                                BottomNavigationScreens.Artists -> draftViewModel.openEditor(EditArtist(null))
                                else -> draftViewModel.addPerformance(editing, "")
                            }
                        },
                        backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne,
                    ) { Icon(Icons.Filled.Add, null, tint = MaterialTheme.customColorsPalette.primaryTextColor) }
                }
            },
            backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor,
        ) { padding ->
            Column(Modifier.padding(padding)) {
                // Shown above the tab content while any process block of the view model is
                // running.
                if (isProcessing) LinearProgressIndicator(Modifier.fillMaxWidth())
                // When publishing, the review list replaces the tabs. Otherwise the tab picks the
                // content, and Time falls through to the last branch.
                when {
                    // For LivePublishing every performance is listed. For the draft lineup,
                    // distinctBy keeps only each artist's first performance and the rows are
                    // sorted by lowercased name, so an artist with three performances appears
                    // once. Rows open the performance editor. The header is built from the view
                    // model, the editing state and the processing flag.
                    !isEditor -> DraftPerformanceList(
                        festivalDay,
                        if (draftViewModel.directToPublishingType is DirectToPublishingType.LivePublishing) festivalDay.allPerformancesForConflictChecks
                        else festivalDay.allPerformancesForConflictChecks.distinctBy { it.artistId }.sortedBy { it.artistName.lowercase() },
                        EditMode.NotEditing,
                        if (draftViewModel.directToPublishingType is DirectToPublishingType.LivePublishing) ArtistListType.Publishing else ArtistListType.DraftLineupPublishing,
                        draftViewModel::editPerformance,
                    ) { PublishingReviewHeader(draftViewModel, editing, isProcessing) }
                    // The grid shares the home and grid view models; a performance opened there
                    // arrives as festivalDay.showProfile and opens the editor through the effect
                    // above.
                    tab is BottomNavigationScreens.Grid -> GridScreen(homeViewModel, gridViewModel, festivalDay)
                    // Tapping a stage opens the stage editor for that stage.
                    tab is BottomNavigationScreens.StageList -> DraftStageList(editing.yearData.stageList) { draftViewModel.openEditor(EditStage(it)) }
                    // The first lambda edits the tapped artist. The second starts a new
                    // performance for that artist in addPerformance's default slot.
                    tab is BottomNavigationScreens.Artists -> DraftArtistList(
                        editing.artists, { draftViewModel.openEditor(EditArtist(it)) }, { draftViewModel.addPerformance(editing, it.artistId) }
                    )
                    else -> DraftPerformanceList(festivalDay, festivalDay.performanceList, EditMode.EditorExplorer, ArtistListType.Time, draftViewModel::editPerformance) {
                        // The grid's time bar filters the list to one time.
                        festivalDay.timeFiltered?.let {
                            // Shows the filtered time in the event's time format. Clicking hands
                            // null to filterByTime so all times are listed again.
                            SimpleTextButton({ homeViewModel.filterByTime(null) }, stringResource(Res.string.draft_show_all_times, it.value.toDisplayTime(festivalDay.timeFormat)))
                        }
                    }
                }
            }
        }
    }
    // Drawn after the layout and outside the scaffold, so any open dialog sits above it.
    DraftEditorDialogs(draftViewModel, editing, festivalDay, isProcessing)
}

/** The editor or confirmation the view model has open. */
@Composable
private fun DraftEditorDialogs(draftViewModel: DraftViewModel, editing: EditorViewUiState.Editing, festivalDay: FestivalDay, isProcessing: Boolean) {
    val actionState by draftViewModel.actionState.collectAsState()
    // Shows exactly one dialog, or none, chosen by the view model's current action. Cancelling a
    // swap reopens the original performance's editor; confirming exchanges the two performances'
    // stages and times.
    when (val action = actionState) {
        is EditorActionState.None -> {}
        is EditStage -> EditStageDialog(draftViewModel, editing, action.stage, isProcessing)
        is EditArtist -> EditArtistDialog(draftViewModel, action.artist, isProcessing)
        is EditorActionState.EditPerformance -> EditPerformanceDialog(draftViewModel, editing, action, festivalDay, isProcessing)
        is EditorActionState.ShowSwapConfirmDialog -> EditingSwapConfirmDialog(
            title = stringResource(Res.string.draft_swap_title),
            cancelButtonText = stringResource(Res.string.draft_cancel),
            originalPerformance = action.originalPerformance,
            swapPerformance = action.swapPerformance,
            onCancel = { draftViewModel.cancelSwap(action) },
            onConfirm = { draftViewModel.confirmSwap(editing, action) },
        )
        is EditorActionState.ShowPlaceExistingPerformanceConfirmDialog -> EditingFindNextConfirmDialog(draftViewModel, editing, action)
    }
}
