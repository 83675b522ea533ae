/*
 * Exercises HomeViewModel and the screens around it against one seeded festival. openEvent fixes
 * the clock, writes an account with two events to Firestore, uploads an export and stores the
 * account and event ids in Settings. After that, home() builds and starts a view model and day()
 * waits for its loaded FestivalDay. The tests cover day selection, favourite and seen marks,
 * profile jumps, event switching, drawer contents, settings, loading from the cache with the
 * server unreachable, and image pre-fetching.
 */
package ui.screens.home

import androidx.compose.ui.test.*
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import coil3.PlatformContext
import coil3.size.Size
import com.russhwolf.settings.Settings
import common.ImageCacher
import common.TimeFormat
import common.TimeProvider
import common.randomUUID
import common.states.DarkModeState
import common.states.FavoriteState
import common.states.FestivalActiveState
import data.account.ResultOf
import data.account.model.Account
import data.account.model.AdditionalContentType
import data.account.model.AdditionalContentType.AdditionalContent
import data.account.model.AdditionalContentType.AdditionalContentWeb
import data.account.model.AdditionalContentType.HeaderAndContent
import data.account.model.EventReference
import data.account.model.Faq
import data.account.model.Stage
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.festivalexport.FestivalExportRemoteSource
import data.webexport.ArtistPerformanceExport
import data.webexport.FestivalExport
import dev.gitlive.firebase.firestore.FirebaseFirestore
import di.ContentSource
import di.MultiLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.compose.KoinContext
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import testing.AppTest
import ui.elements.artist.SeenState
import ui.elements.topbar.DayDropDown
import ui.screens.FestivalDay
import ui.screens.drawer.EventLogoAndNameMenu
import ui.screens.drawer.getIconCount
import ui.screens.grid.GridViewModel
import ui.screens.grid.GridZoom
import ui.screens.settings.SettingsViewModel
import unnamed.BottomNavigationScreens.StageList
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

class HomeViewModelTest : AppTest() {
    private val accountId = randomUUID()
    private val eventId = randomUUID()
    /**
     * F3 expects only the first stage on July 4 because a1 is the only performance that day, and
     * F4 expects its name Main as the stage filter for a1.
     */
    private val stages = listOf(Stage("s1", "Main", "#FF0000"), Stage("s2", "Tent", "#00FF00"))
    private val faqs = listOf(Faq("Q", "A"))
    /**
     * One inline page and one web page, which F6 reads back unchanged.
     */
    private val pages = listOf<AdditionalContentType>(AdditionalContent("Rules", listOf(HeaderAndContent("No", "Glass"))), AdditionalContentWeb("Tickets", "https://tickets"))
    /**
     * Two event references with the same Berlin dates; the second id ends in -2 so that F5 can
     * switch to it.
     */
    private val account = Account(accountId, "Fest", storeUrl = "https://store",
        eventList = listOf(eventId, "$eventId-2").map { EventReference(it, LocalDateTime.parse("2030-07-04T10:00"), LocalDateTime.parse("2030-07-06T10:00"), TimeZone.of("Europe/Berlin"), true) })
    private val homes = mutableListOf<HomeViewModel>()

    /**
     * Start and end are day-and-time fragments: "04T14" becomes 2030-07-04T14:00:00, and
     * "05T11:30" becomes 2030-07-05T11:30:00.
     */
    private fun entry(artist: String, id: String, stage: String, start: String, end: String) = ArtistPerformanceExport(
        artist, 1, artist, "", "$artist.png", 10, 10, listOf("rock"), listOf(), id, stage, "2030-07-${start}:00", "2030-07-${end}:00", false)

    /**
     * By default a1 is on July 4, and b1 and a2 are on July 5, with b1 starting earlier at 11:30.
     * No performance falls on July 6, and the event runs from 2030-07-04T10:00 to 2030-07-06T10:00
     * Berlin time.
     */
    private fun export(event: String = eventId, entries: List<ArtistPerformanceExport> = listOf(entry("Alpha", "a1", "s1", "04T14", "04T15"),
        entry("Alpha", "a2", "s2", "05T12", "05T13"), entry("Beta", "b1", "s1", "05T11:30", "05T12:30"))) = FestivalExport(
        accountId, event, 2030, 1, 1, "Fest", "2030-07-04T10:00", "2030-07-06T10:00", "Europe/Berlin", "About", listOf(), null, "", null, null, null,
        "map.png", null, stages, listOf(), pages, null, faqs, entries, false, true, true, true, true, "s.png", "https://sponsor")

    private fun openEvent() = runBlocking {
        // This instant is 12:00 Berlin summer time on July 5, the second festival day, so the
        // active day is index 1; dispose() puts Clock.System back.
        TimeProvider.clock = object : Clock { override fun now() = Instant.parse("2030-07-05T10:00:00Z") }
        get<FirebaseFirestore>().collection("accounts").document(accountId).set(account.mapToFirestore())
        // Stops here if the export upload fails, so later failures point at the view model.
        assertEquals(ResultOf.Success(Unit), get<FestivalExportRemoteSource>().putFestivalExport(export()))
        // These keys tell the new view model which account and event to open.
        get<Settings>().putString(HomeViewModel.ACCOUNT_KEY, accountId)
        get<Settings>().putString(HomeViewModel.EVENT_KEY, eventId)
    }

    /**
     * Started at once and recorded for dispose(). Tests that call it twice get two separate view
     * models over the same stored data.
     */
    private fun home() = get<HomeViewModel> { parametersOf(DarkModeState.System, ContentSource.Live, false) }
        .also { homes += it; it.start(false, false, DarkModeState.System) }

    /**
     * Waits until the state is Loaded and its day passes check, so callers can wait for the effect
     * of an earlier call; the default accepts the first loaded day.
     */
    private fun HomeViewModel.day(check: (FestivalDay) -> Boolean = { true }) =
        (homeUiStateFlow.await { it is HomeUiState.Loaded && check(it.festivalDay) } as HomeUiState.Loaded).festivalDay

    private fun FestivalDay.ids() = performanceList.map { it.performanceId }

    @AfterEach
    fun dispose() {
        homes.forEach { it.onDispose() }
        TimeProvider.clock = Clock.System
    }

    @Test
    fun `F3 the home shows the active day, other days, grid zoom and lasting favourite and seen marks`() {
        openEvent()
        val home = home()
        val day = home.day()
        // At 12:00 on July 5 the second day is active, and its list runs b1 (11:30) before a2
        // (12:00).
        assertEquals(listOf(FestivalActiveState.Active(1), listOf("b1", "a2"), 60), listOf(day.festivalActiveState, day.ids(), day.currentMinuteDuringFestival))
        home.toggleFavoriteState(day.performanceList[1])
        home.toggleSeenState(day.performanceList[1])
        // Waits until both marks show before a second view model reads them.
        home.day { it.performanceList[1].seenState == SeenState.Seen && it.performanceList[1].favoriteState != FavoriteState.NotFavorite }
        // A fresh view model sees both marks, so they are stored, not only held in memory.
        val reopened = home().day().performanceList[1]
        assertEquals(FavoriteState.Favorite() to SeenState.Seen, reopened.favoriteState to reopened.seenState)
        home.selectDay(0)
        val first = home.day { it.selectedDayIndex == 0 }
        // July 4 holds only a1 on s1, so only the first stage is listed.
        assertEquals(listOf("a1") to stages.take(1), first.ids() to first.stageListForDay)
        @OptIn(ExperimentalTestApi::class, ExperimentalResourceApi::class)
        runComposeUiTest {
            setContent { DayDropDown(true, first, {}, { home.selectAllArtists() }, {}) }
            // Opens the day menu through its clickable Fest node and picks All Artists, whose
            // callback calls selectAllArtists.
            onNode(hasText("Fest") and hasClickAction()).performClick()
            onNodeWithText("All Artists").performClick()
        }
        // Index -1 is the all-artists view, which holds all three performances.
        assertEquals(3, home.day { it.selectedDayIndex == -1 }.performanceList.size)
        val grid = get<GridViewModel> { parametersOf(120f) }
        grid.gridZoomed(GridZoom.ZoomIn.value)
        // A new GridViewModel built with the same start value reads 150, so the zoomed hour size
        // is stored.
        assertEquals(150f, get<GridViewModel> { parametersOf(120f) }.hourSizeFlow.value)
        repeat(12) { grid.gridZoomed(GridZoom.ZoomIn.value) }
        // Twelve more zoom-ins on the same instance end at 480, so the hour size stops growing
        // there.
        assertEquals(480f, grid.hourSizeFlow.value)
    }

    @Test
    fun `F4 a profile jumps to its performance's day, tab and stage, clearing filters`() {
        openEvent()
        val home = home()
        // a1 is on July 4 on stage s1, while the day shown is July 5.
        home.showProfile(home.day().allPerformancesForConflictChecks.single { it.performanceId == "a1" })
        home.toggleShowFavorites()
        val profile = home.day { it.showProfile != null && it.isShowArtistFavorites }
        // The profile is open and the favourites filter is on before the jump.
        home.jumpTo(profile, "a1", StageList)
        val jumped = home.day { it.isTimeJump }
        // After the jump: day 0, the StageList tab, the searched performance recorded, the stage
        // filter set to s1's name Main, the profile closed and only a1 listed.
        assertEquals(listOf(0, StageList, SearchedPerformance("a1", StageList), "Main", null, listOf("a1")),
            listOf(jumped.selectedDayIndex, jumped.homeScreen, jumped.searchedPerformance, jumped.stageNameFiltered, jumped.showProfile, jumped.ids()))
    }

    @Test
    fun `F5 the drawer switches events, counts its buttons and picks the single-stage view`() {
        openEvent()
        // A second event with the single performance c1, so after the switch the list can only
        // hold that event's data.
        runBlocking { get<FestivalExportRemoteSource>().putFestivalExport(export("$eventId-2", listOf(entry("Gamma", "c1", "s2", "04T20", "04T21")))) }
        val home = home()
        val day = home.day()
        home.changeEvent(account.eventList[1])
        // Waits for the second event's year data, then checks that its performances replaced the
        // first event's.
        assertEquals(listOf("c1"), home.day { it.yearData.eventId == "$eventId-2" }.allPerformancesForConflictChecks.map { it.performanceId })
        // The same day without faq, map, extra pages and store link.
        val bare = day.copy(yearData = day.yearData.copy(faqList = listOf(), mapUrl = "", additionalContentTypeList = listOf()), account = account.copy(storeUrl = ""))
        // The full day shows 6 drawer buttons; without those four items it shows 2.
        assertEquals(6 to 2, getIconCount(day) to getIconCount(bare))
        // Single-stage view is off with two stages, on with one stage, and on when the year data
        // forces it.
        assertEquals(listOf(false, true, true), listOf(day, day.copy(stageList = stages.take(1)),
            day.copy(yearData = day.yearData.copy(isForcedSingleStageView = true))).map { it.isSingleStageView() })
        // At 12:00 in Berlin: ending tonight, ended twelve hours ago (both not past) and ended two days ago.
        val events = listOf("2030-07-05T20:00", "2030-07-05T00:00", "2030-07-03T12:00").map { EventReference(it, LocalDateTime.parse("2030-07-01T10:00"), LocalDateTime.parse(it), TimeZone.of("Europe/Berlin"), true) }
        @OptIn(ExperimentalTestApi::class)
        runComposeUiTest {
            // The menu lists the three events above; clicking the Fest 2030 name opens it, and
            // only the event that ended two days ago is marked past.
            setContent { EventLogoAndNameMenu(day.copy(account = account.copy(eventList = events))) {} }
            onNodeWithText("Fest 2030", substring = true).performClick()
            onAllNodesWithText("(Past event)", substring = true).assertCountEquals(1)
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `F1 F2 an event that fails to load leaves back to the screens that opened it`() = runComposeUiTest {
        setContent { Navigator(HomeScreen(listOf(Opener("search"), Opener("join")))) }
        onNodeWithText("No event chosen").assertExists()
        onNodeWithText("Back").performClick()
        onNodeWithText("join").assertExists()
    }

    /**
     * Shows only its name, so the test can tell which screen is on top.
     */
    private class Opener(val name: String) : Screen {
        @Composable
        override fun Content() = Text(name)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `F5 F8 Settings opened from a draft preview's drawer is the previewed event's`() = runComposeUiTest {
        // Writes the event's year data straight into the account's events collection instead of
        // uploading an export.
        runBlocking {
            get<FirebaseFirestore>().collection("accounts").document(accountId).run {
                set(account.mapToFirestore())
                collection("events").document(eventId).set(export().toYearData().mapToFirestore())
            }
        }
        get<Settings>().run {
            putString(HomeViewModel.ACCOUNT_KEY, accountId)
            putString(HomeViewModel.EVENT_KEY, eventId)
            putBoolean(HomeViewModel.DRAWER_OPENED_KEY, true)
        }
        // This test's Koin, not the one that an earlier test left in Koin's composition default.
        val koin = getKoin()
        // A draft preview, neither live nor demo.
        setContent { KoinContext(koin) { PreviewHomeScreenNavigator(isLiveEventPreview = false, isDemo = false).Content() } }
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Fest", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Clicks the first clickable node on the home, after which Settings can be picked.
        onAllNodes(hasClickAction()).onFirst().performClick()
        onNodeWithText("Settings").performClick()
        // The alarm summary names Fest, so Settings was given the previewed event's data.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("0 alarms set for Fest").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `F8 a setting changed in Settings shows on the home at once when it starts again`() {
        openEvent()
        val home = home()
        // The twelve-hour format is the default before Settings changes it.
        assertEquals(TimeFormat.Twelve, home.day().timeFormat)
        get<SettingsViewModel> { parametersOf(DarkModeState.System, YearData.createBlank()) }.timeFormatChanged(TimeFormat.TwentyFour)
        // Restarting the existing view model is enough for it to pick up the stored format.
        home.start(false, false, DarkModeState.System)
        home.day { it.timeFormat == TimeFormat.TwentyFour }
    }

    @Test
    fun `F6 the event pages get faq, map, more pages, sponsor and store from the export`() {
        openEvent()
        val day = home().day()
        // Faq, pages, map and sponsor come from the export's year data; the store link comes from
        // the account's storeUrl.
        assertEquals(listOf(faqs, pages, "map.png", "s.png", "https://sponsor", "https://store"),
            listOf(day.yearData.faqList, day.yearData.additionalContentTypeList, day.yearData.mapUrl, day.yearData.sponsorImageUrl, day.yearData.sponsorClickUrl, day.storeLink))
    }

    @Test
    fun `G1 live data maps from the export and Firestore, is cached and served from the cache when the server is down`() {
        openEvent()
        val live = home().day()
        val artists = runBlocking { get<ArtistRepositoryApi> { parametersOf(ContentSource.Live) }.observeArtists(eventId).first() }
        // Artists are grouped by name, so Alpha holds both of its performances.
        assertEquals(listOf("a1", "a2"), artists.single { it.name == "Alpha" }.performanceList.map { it.performanceId })
        // The event runs from July 4 to July 6 at 10:00, so the date list holds those three days
        // at 10:00.
        assertEquals(account to listOf("04", "05", "06").map { LocalDateTime.parse("2030-07-${it}T10:00") }, live.account to live.yearData.dateList)
        // ServerSocket(0) takes a free port and use closes it again, so the stub URL points at a
        // port with nothing listening.
        System.setProperty("festival.stub.url", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try {
            // With the server unreachable, a new view model still loads the same year data and
            // performances.
            val cached = home().day()
            assertEquals(live.yearData to live.allPerformancesForConflictChecks, cached.yearData to cached.allPerformancesForConflictChecks)
        } finally {
            // Restores the stub URL for the tests that follow.
            System.setProperty("festival.stub.url", server.url)
        }
    }

    @Test
    fun `G2 artist images are pre-fetched once per account, for live events only`() {
        // A thread-safe list, since log messages may be added from other threads.
        val logs = CopyOnWriteArrayList<String>()
        val logger = MultiLogger(listOf { _, message, _ -> logs += message })
        // Replaces the logger in Koin so that pre-fetch messages land in logs.
        getKoin().loadModules(listOf(module { single { logger } }))
        openEvent()
        // Two view models for the same account each ask to pre-cache images.
        val days = List(2) { home().run { day().also { preCacheImages(PlatformContext.INSTANCE, Size(100, 100)) } } }
        // A draft cacher for another account, which must log no pre-fetch.
        ImageCacher(ContentSource.Draft, logger).preFetchArtistImages(GlobalScope, randomUUID(), PlatformContext.INSTANCE, days[0].allPerformancesForConflictChecks)
        // Exactly one pre-fetch message is logged, and it is for the live account.
        assertEquals(listOf("Pre Fetching Images For: $accountId"), logs.filter { it.startsWith("Pre Fetching") })
    }
}
