/*
 * Builds the event home's FestivalDay from the event named in settings and the attendee's choices,
 * and keeps it current. start launches load once: load reads the account and year data, refreshes
 * the lineup, then combines the observed year data, artists, favourites, seen marks, alarms,
 * unread state and a minute clock into EventData. That flow is combined with the choices state
 * flow through buildFestivalDay, and each result is published as Loaded on homeUiStateFlow. The
 * public choice methods update choices, or write to repositories whose observed flows feed back,
 * so either kind of change rebuilds the day. All coroutines run in one scope cancelled in
 * onDispose.
 */
package ui.screens.home

import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.core.model.ScreenModel
import coil3.PlatformContext
import coil3.size.Size
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import com.russhwolf.settings.Settings
import common.ImageCacher
import common.TimeProvider
import common.analytics.AnalyticsLogger
import common.states.AlarmState
import common.states.DarkModeState
import common.states.FavoriteRank
import common.states.FavoriteState
import common.states.FestivalActiveState
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistRepositoryApi
import data.artist.CurrentVersionState
import data.artist.model.Artist
import data.messaging.MessagingRepositoryApi
import data.seen.SeenRepositoryApi
import di.ContentSource
import di.MultiLogger
import di.OSPlatform
import di.ScheduleChangeNotifier
import extensions.toMonthDayString
import home.ScheduleChangeFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import models.DisplayPerformance
import ui.elements.artist.AlarmPrompt
import ui.elements.artist.SeenState
import ui.screens.FestivalDay
import ui.screens.grid.ImmutableLocalDateTime
import ui.screens.settings.getTimeFormat
import unnamed.BottomNavigationScreens

/**
 * The screen sees Loading until load first emits or after reload, Loaded with each rebuilt day,
 * and Failed when settings, the account or the year data cannot be read.
 */
sealed class HomeUiState {
    data object Loading : HomeUiState()
    data class Loaded(val festivalDay: FestivalDay) : HomeUiState()
    /**
     * Only the message reaches the UI; fail logs the exception.
     */
    data class Failed(val message: String) : HomeUiState()
}

/** What the attendee chose on the event home. dayIndex -1 is "all artists". */
private data class HomeChoices(
    val isPreview: Boolean = false,
    val isDarkMode: Boolean = false,
    val dayIndex: Int = 0,
    val tab: BottomNavigationScreens = BottomNavigationScreens.Time,
    val profileId: String? = null,
    val searchedPerformance: SearchedPerformance? = null,
    val isTimeJump: Boolean = false,
    val searchText: String = "",
    val isForceOpenDaySelector: Boolean = false,
    val isNewDay: Boolean = true,
    val isShowFavorites: Boolean = false,
    val stageNameFiltered: String? = null,
    val timeFiltered: ImmutableLocalDateTime? = null,
    val alarmPrompt: AlarmPrompt = AlarmPrompt.None,
    val updatedPerformanceIds: Set<String> = emptySet(),
    val hasOpenedDrawer: Boolean = false,
    val isSeenRankDialog: Boolean = false,
    val currentVersionState: CurrentVersionState = CurrentVersionState(0, 0),
    // Each start (as on coming back from Settings) builds the day again with the settings as they are now.
    val startCount: Int = 0,
)

/** The loaded event and the attendee's marks on it. */
private data class EventData(
    val account: Account,
    val yearData: YearData,
    val artists: List<Artist>,
    val favorites: Map<String, FavoriteState>,
    val seen: Set<String>,
    val alarms: Set<String>,
    val isUnreadMessage: Boolean,
    val now: Instant,
)

/**
 * The event home of the event in the Settings keys "activeAccount"/"activeEventSelectedKey", read
 * from contentSource: builds the FestivalDay of the chosen day and keeps it current.
 */
class HomeViewModel(
    dark: DarkModeState,
    val contentSource: ContentSource,
    private val platform: OSPlatform,
    private val artistRepository: ArtistRepositoryApi,
    private val alarmRepository: AlarmRepositoryApi,
    private val accountRepository: AccountRepositoryApi,
    private val seenRepository: SeenRepositoryApi,
    private val timeProvider: TimeProvider,
    private val settings: Settings,
    private val logger: MultiLogger,
    private val scheduleChangeNotifier: ScheduleChangeNotifier,
    private val messagingRepository: MessagingRepositoryApi,
    val analytics: AnalyticsLogger,
    private val filter: ScheduleChangeFilter,
    private val imageCacher: ImageCacher,
) : ScreenModel {
    // SupervisorJob keeps a failing launched write (a favourite or seen toggle) from cancelling
    // the load job or its siblings.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    // System dark mode is taken as false here; start replaces isDarkMode with the real system
    // value.
    private val choices = MutableStateFlow(HomeChoices(isDarkMode = dark.isDarkMode(false)))
    // Null until the first start, so start launches load only once; reload cancels and replaces
    // it.
    private var loadJob: Job? = null

    private val _homeUiStateFlow = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val homeUiStateFlow: StateFlow<HomeUiState> = _homeUiStateFlow

    // The last loaded day, or null while Loading or Failed; selectTab and preCacheImages read it.
    private val festivalDay get() = (homeUiStateFlow.value as? HomeUiState.Loaded)?.festivalDay

    fun start(isPreview: Boolean, isSystemDarkMode: Boolean, darkModeState: DarkModeState) {
        // MutableStateFlow drops equal values, so bumping startCount makes every start emit and
        // rebuild the day, picking up settings read in buildFestivalDay such as the time format.
        choices.update { it.copy(isPreview = isPreview, isDarkMode = darkModeState.isDarkMode(isSystemDarkMode), startCount = it.startCount + 1) }
        // Later starts only update choices; the running load keeps collecting.
        if (loadJob == null) loadJob = scope.launch { load() }
    }

    /** Loads again, after a failure or for another event of the account. */
    fun reload() {
        // Cancelled first so two loads never both write the UI state.
        loadJob?.cancel()
        _homeUiStateFlow.value = HomeUiState.Loading
        // Every choice except preview and dark mode goes back to its default, startCount included;
        // load then rereads the day, drawer and rank-dialog flags.
        choices.update { HomeChoices(isPreview = it.isPreview, isDarkMode = it.isDarkMode) }
        loadJob = scope.launch { load() }
    }

    fun changeEvent(eventReference: EventReference) {
        // Written before reload because load takes the event id from settings, not from a
        // parameter.
        settings.putString(EVENT_KEY, eventReference.eventId)
        reload()
    }

    // Runs in order and returns only on failure; otherwise it stays suspended collecting until
    // loadJob or the scope is cancelled.
    private suspend fun load() {
        val accountId = settings.getStringOrNull(ACCOUNT_KEY)
        val eventId = settings.getStringOrNull(EVENT_KEY)
        // Either missing key is final: nothing retries until reload.
        if (accountId == null || eventId == null) {
            _homeUiStateFlow.value = HomeUiState.Failed("No event chosen")
            return
        }
        // A failed account read ends the load; there is no cached account fallback.
        val account = when (val result = accountRepository.getAccount(accountId)) {
            is ResultOf.Success -> result.result
            is ResultOf.Failure -> return fail("Could not load the event's account", result.exception)
        }
        // A failed year data read falls back to the cached copy for this event, and fails only
        // when that is null too.
        val yearData = when (val result = accountRepository.getYearData(accountId, eventId)) {
            is ResultOf.Success -> result.result
            is ResultOf.Failure -> accountRepository.getCachedYearData(eventId)
                ?: return fail("Could not load the event", result.exception)
        }
        // Done before the flows are built so the refreshed artists and the changed performance ids
        // are in place; a failed refresh leaves the stored artists shown.
        refreshLineup(accountId, eventId)
        val activeState = FestivalActiveState.getFestivalActiveState(yearData, timeProvider)
        // The day starts on the festival's active day, else day 0, replacing any day chosen before
        // the load reached here.
        choices.update {
            it.copy(
                dayIndex = (activeState as? FestivalActiveState.Active)?.dayOfFestival ?: 0,
                hasOpenedDrawer = settings.getBoolean(DRAWER_OPENED_KEY, false),
                isSeenRankDialog = settings.getBoolean(SEEN_RANK_DIALOG_KEY, false),
            )
        }
        // Messages are fetched only for live content.
        if (contentSource is ContentSource.Live) messagingRepository.refreshMessages(eventId)
        // Live year data is the published export; draft and demo year data change as they are edited.
        val yearDataFlow = if (contentSource is ContentSource.Live) flowOf(yearData) else
            accountRepository.observeYearData(accountId, eventId).onStart { emit(yearData) }
                .catch { logger.e("Year data of $eventId not observed", it) }
        // The three marks are paired into a Triple because the typed combine overloads take at
        // most five flows, and the next combine already uses five.
        val marks = combine(
            artistRepository.observeFavorites(eventId), seenRepository.observeSeen(eventId), alarmRepository.observeAlarms(eventId), ::Triple
        )
        // Emits only after every source has emitted once; minuteTicks makes it emit again at each
        // minute boundary so now and the grid's current minute advance.
        val eventData = combine(
            yearDataFlow, artistRepository.observeArtists(eventId), marks, filter.isUnreadMessage(eventId), minuteTicks()
        ) { year, artists, (favorites, seen, alarms), isUnread, now ->
            EventData(account, year, artists, favorites, seen, alarms, isUnread, now)
        }
        // The notifier collector and the main collect are children here, so cancelling loadJob
        // stops both.
        coroutineScope {
            // A notified change of a live event (messages, lineup) is fetched while it shows.
            if (contentSource is ContentSource.Live) launch {
                // Only notifications for this event id trigger a fetch; the refreshed data reaches
                // the day through the observed flows.
                scheduleChangeNotifier.changes.filter { it == eventId }.collect {
                    refreshLineup(accountId, eventId)
                    messagingRepository.refreshMessages(eventId)
                }
            }
            // Any emission from eventData or choices rebuilds the whole day with the latest of the
            // other.
            combine(eventData, choices, ::buildFestivalDay).collect { _homeUiStateFlow.value = HomeUiState.Loaded(it) }
        }
    }

    // Returns Unit so load can end with return fail(...).
    private fun fail(message: String, exception: Exception) {
        logger.e(message, exception)
        _homeUiStateFlow.value = HomeUiState.Failed(message)
    }

    /** Refreshes the artists; when a live lineup's version moved, the changed performances are kept to be shown. */
    private suspend fun refreshLineup(accountId: String, eventId: String) {
        // A snapshot of the performance keys before the refresh, from the first value of the
        // observed artists.
        val before = artistRepository.observeArtists(eventId).first().performanceKeys()
        val result = artistRepository.refreshArtists(accountId, eventId)
        // On failure nothing is changed, not even currentVersionState.
        if (result !is ResultOf.Success) return
        val versions = result.result
        // Changed ids are built only for live content, only when a local version exists (not 0)
        // and only when it differs from the remote one.
        val changed = if (contentSource is ContentSource.Live && versions.localVersion != 0L && versions.localVersion != versions.remoteVersion) {
            // Example: p1 was "A 20:00 21:00 false" and is now "A 20:30 21:30 false", so it is
            // kept; a new id has no earlier key and is kept too; a removed id is absent afterwards
            // and is not.
            artistRepository.observeArtists(eventId).first().performanceKeys().filter { before[it.key] != it.value }.keys
        } else emptySet()
        // Changed ids accumulate over refreshes until performanceUpdatesSeen clears them.
        choices.update { it.copy(currentVersionState = versions, updatedPerformanceIds = it.updatedPerformanceIds + changed) }
    }

    // Keys by performance id the stage, start, end and deleted flag; with a repeated id, toMap
    // keeps the last.
    private fun List<Artist>.performanceKeys(): Map<String, String> = flatMap { artist ->
        artist.performanceList.map { it.performanceId to "${it.stageKey} ${it.startTime} ${it.endTime} ${it.isDeleted}" }
    }.toMap()

    // Endless: stops only when its collector is cancelled.
    private fun minuteTicks(): Flow<Instant> = flow {
        while (true) {
            val now = timeProvider.getNowInstant()
            emit(now)
            // Waits until the next whole minute: at 20500 ms past a minute it waits 39500 ms, so
            // later emissions fall on minute boundaries.
            delay(60_000 - now.toEpochMilliseconds() % 60_000)
        }
    }

    // Reads settings and the time provider on each call, so a rebuild also picks up their current
    // values.
    private fun buildFestivalDay(data: EventData, choice: HomeChoices): FestivalDay {
        val yearData = data.yearData
        val zone = yearData.zoneId
        // Deleted performances are dropped; a missing favourite entry means NotFavorite; draft and
        // demo lists get conflicts; the result is sorted by start, then artist name.
        val all = data.artists.flatMap { artist ->
            artist.performanceList.filter { !it.isDeleted }.map { performance ->
                DisplayPerformance.create(
                    artist, performance, yearData,
                    data.favorites[performance.performanceId] ?: FavoriteState.NotFavorite,
                    if (performance.performanceId in data.alarms) AlarmState.AlarmSet else AlarmState.NoAlarm,
                    if (performance.performanceId in data.seen) SeenState.Seen else SeenState.NotSeen,
                )
            }
        }.let { if (contentSource is ContentSource.Live) it else it.withConflicts() }
            .sortedWith(compareBy({ it.startInstant }, { it.artistName }))
        // -1 stays -1 (all artists); an index past the last date is clipped. With no dates
        // lastIndex is -1, so every index becomes all artists.
        val dayIndex = choice.dayIndex.coerceAtMost(yearData.dateList.lastIndex)
        // A performance outside every day's window gets -1 from dayIndexOf and shows only under
        // all artists.
        val forDay = if (dayIndex == -1) all else all.filter { yearData.dayIndexOf(it.startInstant) == dayIndex }
        val search = choice.searchText.trim()
        // Search is case-insensitive over artist name, stage name and genres; the time filter
        // keeps performances with start ≤ time < end. stageNameFiltered is passed on, not applied
        // here.
        val shown = forDay.filter { performance ->
            (search.isEmpty() || (listOf(performance.artistName, performance.stageName) + performance.genreList).any { it.contains(search, true) }) &&
                (!choice.isShowFavorites || performance.favoriteState is FavoriteState.Favorite) &&
                (choice.timeFiltered == null || choice.timeFiltered.value.let { it >= performance.startTime && it < performance.endTime })
        }
        // For all artists getOrNull(-1) is null, so the first date is used; with no dates, the
        // current time in the event's zone.
        val dayStart = yearData.dateList.getOrNull(dayIndex) ?: yearData.dateList.firstOrNull() ?: timeProvider.getTime(zone)
        // The grid spans the day's performances in whole hours.
        val startTime = forDay.minOfOrNull { it.startTime }?.let { LocalDateTime(it.date, LocalTime(it.hour, 0)) } ?: dayStart
        // The grid starts at the hour of the earliest performance of the day: 19:45 gives 19:00.
        val startInstant = startTime.toInstant(zone).toDeprecatedInstant()
        val lastEnd = forDay.maxOfOrNull { it.endInstant } ?: startInstant
        // Whole hours rounded up, at least one: from 19:00 to a last end at 23:10 is 250 minutes,
        // (250+59)/60 = 5, so the grid ends at 00:00. An empty day gets one hour.
        val endInstant = startInstant.plus((((lastEnd - startInstant).inWholeMinutes + 59) / 60).coerceAtLeast(1), DateTimeUnit.HOUR)
        val activeState = FestivalActiveState.getFestivalActiveState(yearData, timeProvider)
        // Set only when the selected day is the active day: 20:30 on a grid starting 19:00 gives
        // 90; at or after the grid end it is -1, and before the start it is negative, so
        // isShowGridTimeLine stays false in both cases.
        val currentMinute = if (activeState == FestivalActiveState.Active(dayIndex)) {
            (data.now - startInstant).inWholeMinutes.toInt().takeIf { data.now < endInstant } ?: -1
        } else -1
        // Looked up among all performances, so an open profile survives day and filter changes; it
        // becomes null if the performance is deleted.
        val profile = choice.profileId?.let { id -> all.find { it.performanceId == id } }
        val stageList = yearData.stageList
        // The date appendix is empty for all artists; day names come out as "Monday"; the message
        // toolbar shows only for live, non-preview content with an unread message.
        return FestivalDay(
            showProfile = profile,
            account = data.account,
            platform = platform,
            yearData = yearData,
            festivalName = data.account.accountName,
            festivalNameDateAppendix = yearData.dateList.getOrNull(dayIndex)?.let { " " + it.date.toMonthDayString() } ?: "",
            storeLink = data.account.storeUrl.ifBlank { null },
            // A single-stage event takes its stage's colour as its theme.
            activeThemeColor = stageList.singleOrNull()?.let { RGB(it.color).toComposeColor() } ?: Color.Unspecified,
            isDarkMode = choice.isDarkMode,
            homeScreen = choice.tab,
            isNewDay = choice.isNewDay,
            selectedDayIndex = dayIndex,
            timeFormat = settings.getTimeFormat(),
            dayNameList = yearData.dateList.map { it.dayOfWeek.name.lowercase().replaceFirstChar(Char::uppercase) },
            startTime = startTime,
            endTime = endInstant.toLocalDateTime(zone),
            startInstant = startInstant,
            stageList = stageList,
            stageListForDay = stageList.filter { stage -> forDay.any { it.stageKey == stage.key } },
            performanceList = shown,
            performanceListUpdates = all.filter { it.performanceId in choice.updatedPerformanceIds },
            allPerformancesForConflictChecks = all,
            alarmPrompt = choice.alarmPrompt,
            searchedPerformance = choice.searchedPerformance,
            isTimeJump = choice.isTimeJump,
            isFiltering = search.isNotEmpty() || choice.isShowFavorites || choice.timeFiltered != null,
            festivalActiveState = activeState,
            genreListForDay = forDay.flatMap { it.genreList }.distinct().sorted(),
            zoneId = zone,
            isQuickSearchEnabled = all.isNotEmpty(),
            currentVersionState = choice.currentVersionState,
            hasOpenedDrawer = choice.hasOpenedDrawer,
            hasAlarmsSet = data.alarms.isNotEmpty(),
            currentMinuteDuringFestival = currentMinute,
            isShowGridTimes = settings.getBoolean(SHOW_GRID_TIMES_KEY, true),
            isUnreadMessage = data.isUnreadMessage,
            dontShowEmptyProfiles = settings.getBoolean(DONT_SHOW_EMPTY_PROFILES_KEY, false),
            isForceOpenDaySelector = choice.isForceOpenDaySelector,
            isShowArtistFavorites = choice.isShowFavorites,
            isShowFavoriteRanks = settings.getBoolean(SHOW_FAVORITE_RANKS_KEY, false),
            isSeenRankDialog = choice.isSeenRankDialog,
            isShowNotificationMessageToolbar = data.isUnreadMessage && !choice.isPreview && contentSource is ContentSource.Live,
            isPreview = choice.isPreview,
            stageNameFiltered = choice.stageNameFiltered,
            timeFiltered = choice.timeFiltered,
            isShowGridTimeLine = currentMinute >= 0,
        )
    }

    /** Draft and demo lineups are being edited: each performance lists those overlapping it on its stage. */
    private fun List<DisplayPerformance>.withConflicts(): List<DisplayPerformance> = map { performance ->
        performance.copy(conflicts = filter {
            // Identity excludes the performance itself; the overlap test is half-open, so A
            // 20:00–21:00 and B 21:00–22:00 on one stage do not conflict.
            it !== performance && it.stageKey == performance.stageKey &&
                it.startInstant < performance.endInstant && performance.startInstant < it.endInstant
        })
    }

    // A day spans 24 hours from its date; when windows overlap, indexOfLast picks the later day,
    // and an instant in no window gives -1.
    private fun YearData.dayIndexOf(instant: Instant): Int = dateList.indexOfLast {
        val dayStart = it.toInstant(zoneId).toDeprecatedInstant()
        instant >= dayStart && instant < dayStart.plus(24, DateTimeUnit.HOUR)
    }

    // Clears any searched performance so the new day does not scroll to it.
    fun selectDay(index: Int) = choices.update { it.copy(dayIndex = index, isNewDay = true, searchedPerformance = null) }

    // -1 is the all-artists choice that buildFestivalDay and selectTab test for.
    fun selectAllArtists() = selectDay(-1)

    // Called once the UI has opened the day selector, so it is not forced open again.
    fun dayForcedOpenHandled() = choices.update { it.copy(isForceOpenDaySelector = false) }

    /** "All artists" is a choice of the artist tab only: another tab shows a day and opens the day choice. */
    fun selectTab(screen: BottomNavigationScreens) = choices.update {
        // Example: with all artists on the Artists tab, choosing Time sets the active day (or 0)
        // and forces the day selector open.
        val isAllArtistsLeft = it.dayIndex == -1 && screen !is BottomNavigationScreens.Artists
        it.copy(tab = screen, searchedPerformance = null, isNewDay = true, isForceOpenDaySelector = isAllArtistsLeft,
            dayIndex = if (isAllArtistsLeft) (festivalDay?.festivalActiveState as? FestivalActiveState.Active)?.dayOfFestival ?: 0 else it.dayIndex)
    }

    fun selectStage(stageName: String) = choices.update { it.copy(stageNameFiltered = stageName, isNewDay = true) }

    // Null closes the profile; only the id is kept, so buildFestivalDay shows the performance's
    // current state.
    fun showProfile(displayPerformance: DisplayPerformance?) = choices.update { it.copy(profileId = displayPerformance?.performanceId) }

    fun jumpTo(festivalDay: FestivalDay, performanceId: String, jumpTo: BottomNavigationScreens) {
        // An id not in the given day's performances does nothing.
        val performance = festivalDay.allPerformancesForConflictChecks.find { it.performanceId == performanceId } ?: return
        choices.update {
            // Search, favourites and time filters are cleared so the target is shown; a StageList
            // jump filters to its stage; a start outside every day gives -1, all artists.
            it.copy(
                tab = jumpTo, dayIndex = festivalDay.yearData.dayIndexOf(performance.startInstant), profileId = null,
                searchedPerformance = SearchedPerformance(performanceId, jumpTo), isTimeJump = true, isNewDay = true,
                searchText = "", isShowFavorites = false, timeFiltered = null,
                stageNameFiltered = if (jumpTo is BottomNavigationScreens.StageList) performance.stageName else it.stageNameFiltered,
            )
        }
    }

    // Clears the jump flag once the UI has handled it, so a rebuild does not jump again.
    fun timeJumpHandled() = choices.update { it.copy(isTimeJump = false) }

    // isNewDay false marks the change as a filter, not a new day choice.
    fun search(text: String) = choices.update { it.copy(searchText = text, isNewDay = false) }

    fun toggleShowFavorites() = choices.update { it.copy(isShowFavorites = !it.isShowFavorites, isNewDay = false) }

    /** Only the performances playing at time (null shows all again). */
    fun filterByTime(time: ImmutableLocalDateTime?) = choices.update {
        // Setting a time switches to the Time tab; clearing it keeps the tab.
        it.copy(timeFiltered = time, tab = if (time != null) BottomNavigationScreens.Time else it.tab, isNewDay = true)
    }

    fun toggleFavoriteState(displayPerformance: DisplayPerformance) {
        // Set at once, before the toggle; the rebuilt day arrives through the observed favourites
        // flow.
        choices.update { it.copy(isNewDay = false) }
        scope.launch {
            val isFavorite = artistRepository.toggleFavorite(displayPerformance.performanceId, displayPerformance.eventId)
            // The prompt uses the state of the passed snapshot: it appears only when the
            // performance became a favourite, has no alarm and starts later than now.
            if (isFavorite && displayPerformance.alarmState is AlarmState.NoAlarm && displayPerformance.startInstant > timeProvider.getNowInstant()) {
                choices.update { it.copy(alarmPrompt = AlarmPrompt.Prompt(displayPerformance)) }
            } else if (!isFavorite && displayPerformance.alarmState is AlarmState.AlarmSet) {
                // Removing a favourite also removes its alarm.
                alarmRepository.removeAlarm(displayPerformance.performanceId)
            }
        }
    }

    fun alarmPromptAnswered(setAlarm: Boolean) {
        // Does nothing when no prompt is pending.
        val prompt = choices.value.alarmPrompt as? AlarmPrompt.Prompt ?: return
        // The prompt is cleared before the alarm is set, so a second answer finds none.
        choices.update { it.copy(alarmPrompt = AlarmPrompt.None) }
        if (setAlarm) scope.launch { alarmRepository.setAlarm(prompt.displayPerformance) }
    }

    fun toggleSeenState(displayPerformance: DisplayPerformance) {
        choices.update { it.copy(isNewDay = false) }
        // The rebuilt day arrives through the observed seen flow.
        scope.launch { seenRepository.toggleSeen(displayPerformance.performanceId, displayPerformance.eventId) }
    }

    fun favoriteRankChanged(displayPerformance: DisplayPerformance, sliderValue: Float) {
        scope.launch {
            // The slider value is turned into a rank by FavoriteRank.fromSlider; the day updates
            // through the observed favourites.
            artistRepository.setFavoriteRank(displayPerformance.performanceId, displayPerformance.eventId, FavoriteRank.fromSlider(sliderValue))
        }
    }

    // Clears the changed ids collected by refreshLineup.
    fun performanceUpdatesSeen() = choices.update { it.copy(updatedPerformanceIds = emptySet()) }

    fun drawerOpened() {
        // Persisted so load reads it again after reload; the choice update shows it at once.
        settings.putBoolean(DRAWER_OPENED_KEY, true)
        choices.update { it.copy(hasOpenedDrawer = true) }
    }

    fun rankDialogSeen() {
        // Persisted like the drawer flag and read back by load.
        settings.putBoolean(SEEN_RANK_DIALOG_KEY, true)
        choices.update { it.copy(isSeenRankDialog = true) }
    }

    /** Live events pre-fetch their artist images (once per account); the map is cached at screen size. */
    fun preCacheImages(context: PlatformContext, screenSize: Size) {
        // Does nothing until a day has loaded.
        val day = festivalDay ?: return
        // The screen model's scope is passed, so these jobs end with onDispose.
        imageCacher.preFetchArtistImages(scope, day.account.accountId, context, day.allPerformancesForConflictChecks)
        imageCacher.preCacheMap(scope, context, screenSize, day.yearData.mapUrl)
    }

    // Cancels load, the notifier collector and every launched repository write.
    override fun onDispose() = scope.cancel()

    // Settings keys: the first two name the event load reads, the drawer and rank-dialog flags are
    // written here, and the other three are read on each rebuild.
    companion object {
        const val ACCOUNT_KEY = "activeAccount"
        const val EVENT_KEY = "activeEventSelectedKey"
        const val DRAWER_OPENED_KEY = "eventDrawerOpenedOnce"
        const val SHOW_GRID_TIMES_KEY = "isShowGridTimes"
        const val DONT_SHOW_EMPTY_PROFILES_KEY = "dontShowEmptyProfiles"
        const val SHOW_FAVORITE_RANKS_KEY = "isShowFavoriteRanks"
        const val SEEN_RANK_DIALOG_KEY = "isSeenRankDialog"
    }
}
