/*
 * Tests DraftViewModel's schedule editing, publishing and time checks against repositories and
 * remote APIs resolved from Koin for each ContentSource. draft creates an account with one UTC
 * event from 4 to 6 July 2025 and returns it once the view model is editing and idle. lineup then
 * builds two stages, two artists and one performance each through the editor action states. done
 * runs an action and waits for the action state to return to None, so each step sees the result of
 * the step before. shown waits for a message and then calls messageShown.
 */
package ui.screens.draftSchedule

import androidx.compose.ui.test.*
import coil3.PlatformContext
import common.randomUUID
import common.states.AlarmState
import common.states.FavoriteState
import data.account.AccountRemoteApi
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import data.artist.ArtistRemoteApi
import data.artist.ArtistRepositoryApi
import data.festivalexport.FestivalExportRemoteSource
import data.publishedevents.PublishedEventRepositoryApi
import data.user.UserRepositoryApi
import di.ContentSource
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import models.DisplayPerformance
import myapplication.shared.generated.resources.*
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.elements.artist.SeenState
import ui.screens.draftSchedule.EditorActionState.*
import ui.screens.draftSchedule.EditorViewUiState.Editing
import ui.screens.draftSchedule.editing.EditingSwapConfirmDialog
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.draftSchedule.publishing.payment.PaymentState

class DraftViewModelTest : AppTest() {
    /**
     * A Failure result fails the cast and so fails the test.
     */
    private fun <T> ResultOf<T>.ok() = (this as ResultOf.Success).result
    /**
     * Resolves a string resource with its arguments, so messages are compared with their real
     * text.
     */
    private fun text(res: StringResource, vararg args: String) = runBlocking { getString(res, *args) }
    private fun accounts(source: ContentSource) = get<AccountRepositoryApi> { parametersOf(source) }

    private fun draft(type: DirectToPublishingType, demo: Boolean = false): Triple<Account, YearData, DraftViewModel> = runBlocking {
        // The draft source needs a signed-in user; the demo source does not.
        if (!demo) get<UserRepositoryApi>().createLogin(newEmail(), "secret1")
        val repo = accounts(if (demo) ContentSource.Demo else ContentSource.Draft)
        val event = EventReference(randomUUID(), LocalDateTime(2025, 7, 4, 12, 0), LocalDateTime(2025, 7, 6, 12, 0), TimeZone.UTC, false)
        // The account returned by addEvent is the one that holds the new event.
        val account = repo.addEvent(repo.addAccount(Account(randomUUID(), "Fest")).ok(), event, YearData.createBlank()).ok()
        val yearData = repo.getYearData(account.accountId, event.eventId).ok()
        val vm = get<DraftViewModel> { parametersOf(account, yearData, type, demo, PlatformContext.INSTANCE) }
        vm.editing { true }
        // Tests act only once the view model is editing and has finished processing.
        vm.isProcessing.await { !it }
        Triple(account, yearData, vm)
    }

    private fun DraftViewModel.done(action: () -> Unit) {
        action()
        actionState.await { it == None }
    }

    private fun DraftViewModel.editing(check: (Editing) -> Boolean) = uiState.await { it is Editing && check(it) } as Editing

    private fun DraftViewModel.shown(): String? = message.await { it != null }.also { messageShown() }

    /**
     * Takes the named artist's last performance.
     */
    private fun Editing.perf(name: String) = artists.first { it.name == name }.performanceList.last()

    /**
     * Builds the displayed form with not-favorite, no-alarm and not-seen states.
     */
    private fun Editing.shown(name: String) = artists.first { it.name == name }
        .let { DisplayPerformance.create(it, perf(name), yearData, FavoriteState.NotFavorite, AlarmState.NoAlarm, SeenState.NotSeen) }

    /** Stages Main and Tent; A on Main 07-04 12:00-13:00 (the default slot), B on Tent 07-05 20:00-21:30. */
    private fun DraftViewModel.lineup(): Editing {
        listOf("Main", "Tent").forEachIndexed { i, name ->
            openEditor(EditStage(null))
            // Each save waits until i stages exist, so Main is stored before Tent.
            done { saveStage(editing { it.yearData.stageList.size == i }, null, name, "#0F82AF") }
        }
        listOf("A", "B").forEach {
            openEditor(EditArtist(null))
            done { saveArtist(null, it, listOf("rock"), "", emptyList(), ImageType.None) }
        }
        var ui = editing { it.artists.size == 2 && it.yearData.stageList.size == 2 }
        // A keeps the editor's proposed slot unchanged, while B overrides the stage and both
        // times.
        addPerformance(ui, ui.artists.first { it.name == "A" }.artistId)
        done { savePerformance(ui, actionState.value as EditPerformance) }
        ui = editing { it.artists.any { a -> a.performanceList.isNotEmpty() } }
        addPerformance(ui, ui.artists.first { it.name == "B" }.artistId)
        // stageList[1] is Tent, the second stage saved.
        done { savePerformance(ui, (actionState.value as EditPerformance).copy(stageKey = ui.yearData.stageList[1].key, start = "2025-07-05 20:00", end = "2025-07-05 21:30")) }
        return editing { it.artists.all { a -> a.performanceList.isNotEmpty() } }
    }

    @Test
    fun `D1 stages, artists and performances are saved, swapped and placed`() {
        val (account, yearData, vm) = draft(DirectToPublishingType.NotPublishing)
        var ui = vm.lineup()
        val (a, b) = listOf(ui.shown("A"), ui.shown("B"))
        // A starts 2025-07-04 12:00 on Main, and B ends 2025-07-05 21:30 on Tent.
        assertEquals(listOf("Main", "2025-07-04 12:00", "Tent", "2025-07-05 21:30"), listOf(a.stageName, a.startTime.toDraftText(), b.stageName, b.endTime.toDraftText()))
        // Swapping first asks for confirmation; the confirmation is then given through the
        // dialog's Swap button.
        vm.swapPerformance(a, b)
        val swap = vm.actionState.value as ShowSwapConfirmDialog
        @OptIn(ExperimentalTestApi::class)
        runComposeUiTest {
            setContent { EditingSwapConfirmDialog("Swap Performances", "Cancel", swap.originalPerformance, swap.swapPerformance, {}) { vm.confirmSwap(ui, swap) } }
            onNode(hasText("Swap") and hasClickAction()).performClick()
        }
        vm.actionState.await { it == None }
        ui = vm.editing { it.perf("A").stageKey == b.stageKey }
        // After the swap, A has B's times and B has A's stage and times.
        assertEquals(listOf(b.startTime, b.endTime, a.stageKey, a.startTime, a.endTime), ui.perf("A").let { listOf(it.startTime, it.endTime) } + ui.perf("B").let { listOf(it.stageKey, it.startTime, it.endTime) })
        // Places A on Main from 07-06 10:00 to 11:30, a 90-minute slot.
        vm.placeExistingPerformance(ui, EditPerformance(null, "", a.stageKey, "2025-07-06 10:00", "2025-07-06 11:30"), ui.shown("A"))
        vm.confirmSaveAndFindNext(ui, vm.actionState.await { it is ShowPlaceExistingPerformanceConfirmDialog } as ShowPlaceExistingPerformanceConfirmDialog)
        // After confirming, the editor offers the next slot: 11:30 to 13:00, the same 90 minutes
        // starting where the placed one ended.
        assertEquals(EditPerformance(null, "", a.stageKey, "2025-07-06 11:30", "2025-07-06 13:00"), vm.actionState.await { it is EditPerformance })
        val stored = runBlocking { get<ArtistRemoteApi> { parametersOf(ContentSource.Draft) }.getArtists(account.accountId, yearData.eventId).ok().second }
        // Sorted by name, the stored starts are A at the new 07-06 10:00 and B at A's old 07-04
        // 12:00 from the swap.
        assertEquals(listOf("2025-07-06 10:00", "2025-07-04 12:00"), stored.sortedBy { it.name }.map { it.performanceList.single().startTime.toDraftText() })
        assertEquals(listOf("Main", "Tent"), runBlocking { get<AccountRemoteApi> { parametersOf(ContentSource.Draft) }.getYearData(account.accountId, yearData.eventId) }.stageList.map { it.name })
    }

    @Test
    fun `D2 publishing is refused while unpaid and publishes the event once paid`() {
        val (account, yearData, vm) = draft(DirectToPublishingType.LivePublishing)
        // Waits past Checking; a fresh event is Unpaid.
        assertEquals(PaymentState.Unpaid, vm.paymentSubViewModel.paymentState.await { it != PaymentState.Checking })
        val ui = vm.lineup()
        val published = get<PublishedEventRepositoryApi>()
        val live = accounts(ContentSource.Live)
        vm.publishLive(ui)
        assertEquals(text(Res.string.draft_publish_not_paid), vm.shown())
        val isPublished = { runBlocking { accounts(ContentSource.Draft).getAccount(account.accountId).ok().eventList.single().isPublished } }
        assertFalse(isPublished())
        runBlocking {
            // While unpaid, no event is published and the live year data cannot be read.
            assertEquals(ResultOf.Success(null), published.getPublishedEvent(account.accountId))
            assertTrue(live.getYearData(account.accountId, yearData.eventId) is ResultOf.Failure)
        }
        // Marks the event paid on the test server, so the same publish call now succeeds.
        server.markEventPaid(yearData.eventId)
        vm.publishLive(ui)
        assertEquals(text(Res.string.draft_published), vm.shown())
        assertTrue(isPublished())
        runBlocking {
            assertEquals(yearData.eventId, published.getPublishedEvent(account.accountId).ok()?.eventId)
            assertEquals(listOf("Main", "Tent"), live.getYearData(account.accountId, yearData.eventId).ok().stageList.map { it.name })
            val artists = get<ArtistRepositoryApi> { parametersOf(ContentSource.Live) }.getArtists(account.accountId, yearData.eventId).ok()
            // The artists are compared as sets of name and performances, so their order does not
            // matter.
            assertEquals(ui.artists.map { it.name to it.performanceList }.toSet(), artists.map { it.name to it.performanceList }.toSet())
        }
    }

    @Test
    fun `D3 the draft lineup is exported for the website`() {
        val (account, yearData, vm) = draft(DirectToPublishingType.DraftLineupPublishing)
        vm.publishDraftLineup(vm.lineup())
        assertEquals(text(Res.string.draft_lineup_published), vm.shown())
        val export = runBlocking { get<FestivalExportRemoteSource>().getFestivalExport(account.accountId, yearData.eventId).ok() }
        // The export shows the lineup, hides the about text, and lists both artists.
        assertEquals(listOf(true, false, listOf("A", "B")), listOf(export.isShowLineup, export.isShowAbout, export.artistPerformanceList.map { it.name }.sorted()))
    }

    @Test
    fun `a slot outside the event, ending first, unparsable or missing its stage or artist is refused`() {
        // Demo mode, so no login is created.
        val (_, _, vm) = draft(DirectToPublishingType.NotPublishing, demo = true)
        val ui = vm.lineup()
        val a = ui.shown("A")
        val slot = EditPerformance(null, a.artistId, a.stageKey, "2025-07-05 14:00", "2025-07-05 15:00")
        // The allowed window runs to 07-07 12:00, one day after the event's stored end of 07-06
        // 12:00.
        val outside = text(Res.string.draft_error_time_outside_event, "2025-07-04 12:00", "2025-07-07 12:00")
        // An end equal to the start counts as ending first; 11:59 is one minute before the window,
        // and 12:01 is one minute after it.
        listOf(
            slot.copy(end = "2025-07-05 14:00") to text(Res.string.draft_error_end_before_start),
            slot.copy(start = "2025-07-04 11:59") to outside,
            slot.copy(start = "2025-07-07 11:00", end = "2025-07-07 12:01") to outside,
            slot.copy(start = "5 July") to text(Res.string.draft_error_time_format),
            slot.copy(stageKey = "") to text(Res.string.draft_error_missing_stage),
            slot.copy(artistId = "") to text(Res.string.draft_error_missing_artist),
        ).forEach { (edit, error) ->
            vm.openEditor(None)
            // The action is reset to None before each case, so the awaited EditPerformance carries
            // this case's error.
            vm.savePerformance(ui, edit)
            assertEquals(error, (vm.actionState.await { it is EditPerformance } as EditPerformance).error)
        }
        vm.openEditor(None)
        // A start of 16:00 with an end of 15:00 is refused when placing, too.
        vm.placeExistingPerformance(ui, slot.copy(start = "2025-07-05 16:00"), a)
        assertEquals(text(Res.string.draft_error_end_before_start), (vm.actionState.await { it is EditPerformance && it.error != null } as EditPerformance).error)
        // An end exactly at the window's last minute, 07-07 12:00, is accepted, and A's
        // performance changes.
        vm.savePerformance(ui, slot.copy(start = "2025-07-07 11:00", end = "2025-07-07 12:00"))
        assertEquals("2025-07-07 12:00", vm.editing { it.perf("A") != ui.perf("A") }.perf("A").endTime.toDraftText())
        vm.publishDraftLineup(ui)
        // The demo source has no website export, so publishing the lineup fails with that reason
        // in the message.
        assertEquals(text(Res.string.draft_publish_failed, "The demo has no website export"), vm.shown())
    }
}
