/*
 * Drives AccountViewModel through editing an event's about text, directions, FAQ, map, additional
 * pages and sponsor, and through preview and live app. It checks both the emitted UI state and
 * what the account repository stored. Each test starts with open, which creates an account and an
 * event, selects the event and returns its EventLoaded state. Every view-model call takes the
 * state the previous call produced, so the steps must run in order. The helpers wait on the state
 * flow instead of sleeping: state waits for a given state type, saved waits for EventLoaded year
 * data that passes a check, and stored reads the year data back from the repository.
 */
package ui.screens.accountoverview.event

import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.*
import coil3.PlatformContext
import data.account.ResultOf
import data.account.model.*
import data.account.model.AdditionalContentType.*
import data.user.UserRepositoryApi
import di.AppMode
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_save_map_image_already_uploaded_message
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.accountoverview.*
import ui.screens.accountoverview.AccountUiState.*
import ui.screens.draftSchedule.editing.ImageType
import java.io.File
import java.net.URI
import java.net.URL

class EventContentEditingTest : AppTest() {
    /**
     * Assigned by open, which must run before any other helper, or the lateinit access throws.
     */
    private lateinit var vm: AccountViewModel
    /**
     * Used as the bytes of uploaded image files and compared byte for byte after upload.
     */
    private val png = byteArrayOf(1, 2, 3)

    /**
     * reified lets the predicate test is T, so the cast after it always succeeds.
     */
    private inline fun <reified T : AccountUiState> state() = vm.accountUiStateFlow.await { it is T } as T
    private fun saved(check: (YearData) -> Boolean) = vm.accountUiStateFlow.await { it is EventLoaded && check(it.yearData) } as EventLoaded
    /**
     * The cast to Success makes a failed read throw and fail the test.
     */
    private fun stored(ui: EventLoadedData) =
        runBlocking { (vm.accountRepo.getYearData(ui.loadedAccount.accountId, ui.eventReference.eventId) as ResultOf.Success).result }

    private fun open(mode: AppMode = AppMode.Demo): EventLoaded {
        // Normal mode needs a signed-in user, so a new login with a fresh email is created first;
        // Demo mode skips this.
        if (mode == AppMode.Normal) runBlocking { get<UserRepositoryApi>().createLogin(newEmail(), "secret12") }
        vm = get { parametersOf(mode, PlatformContext.INSTANCE) }
        vm.addNewAccount(vm.accountUiStateFlow.value, null)
        vm.saveNewAccount(state(), "Fest")
        vm.addNewEvent(state(), state<AccountOpened>().loadedAccount, state<AccountOpened>().accountList)
        // The event runs from 4 July 2030 12:00 to 6 July 2030 12:00.
        vm.saveEvent(state<AddNewEvent>(), LocalDateTime(2030, 7, 4, 12, 0), LocalDateTime(2030, 7, 6, 12, 0))
        // Waits until the account lists the saved event, because an AccountOpened state can arrive
        // before the event is in it.
        val o = vm.accountUiStateFlow.await { it is AccountOpened && it.loadedAccount.eventList.isNotEmpty() } as AccountOpened
        vm.eventSelected(o, o.loadedAccount, o.accountList, o.loadedAccount.eventList[0])
        return state()
    }

    @Test
    fun `C1 about is saved in Normal mode`() {
        val ev = open(AppMode.Normal)
        vm.editAbout(ev)
        vm.saveAbout(state(), "Hello")
        // saved waits until the view model shows the new text, and stored confirms the repository
        // holds it too.
        assertEquals("Hello", stored(saved { it.about == "Hello" }).about)
    }

    @Test
    fun `C2 directions are saved`() {
        val d = Directions(Address("1 Main St", "Oslo", country = "Norway"), "Gate B")
        val ev = open()
        vm.editDirections(ev)
        vm.saveDirections(state(), d)
        assertEquals(d, stored(saved { it.directions == d }).directions)
    }

    @Test
    fun `C3 faq order and removal are saved`() {
        val a = Faq("When?", "July")
        val b = Faq("Where?", "Oslo")
        val ev = open()
        vm.editFaq(ev)
        vm.saveFaq(state(), listOf(b, a))
        // The next edit starts from the saved state, so the second save removes an entry from the
        // reordered list.
        vm.editFaq(saved { it.faqList == listOf(b, a) })
        vm.saveFaq(state(), listOf(a))
        assertEquals(listOf(a), stored(saved { it.faqList == listOf(a) }).faqList)
    }

    @Test
    fun `C4 map file is uploaded, its URL refused, None clears it`() {
        val ev = open()
        vm.editMap(ev)
        vm.updateMap(state(), ImageType.File(png, "map.png"))
        vm.saveMap(state())
        val up = saved { it.mapUrl != null }
        // The uploaded map URL is a file URI here, so its bytes are read back from disk.
        assertArrayEquals(png, File(URI(up.yearData.mapUrl!!)).readBytes())
        vm.editMap(up)
        val edit = state<EditMap>()
        // Reopening the editor offers the stored map as a URL rather than a file.
        assertEquals(ImageType.URL(up.yearData.mapUrl!!), edit.updatedMap)
        // Saving that URL unchanged raises the already-uploaded error and leaves the editor state
        // as it was.
        vm.saveMap(edit)
        assertEquals(Res.string.error_save_map_image_already_uploaded_message, vm.errorMessageStateFlow.await { it != null }!!.title)
        assertEquals(edit, vm.accountUiStateFlow.value)
        vm.updateMap(edit, ImageType.None)
        vm.saveMap(state())
        assertNull(stored(saved { it.mapUrl == null }).mapUrl)
    }

    @Test
    fun `C5 additional pages are saved and reopened`() {
        val pages = listOf(AdditionalContent("Info", listOf(HeaderAndContent("Food", "Tacos"))), AdditionalContentWeb("Site", "https://example.org"))
        val ev = open()
        vm.editAdditionalContent(ev)
        // The first visit to the editor shows the first-time dialog; after the save, reopening it
        // does not.
        assertTrue(state<EditAdditionalContent>().isShowFirstTimeDialog)
        vm.firstTimeAdditionalContentDialogSeen(state())
        vm.updateAdditionalContent(state(), pages)
        // Only the page index is passed, and the current state then reports it as pagerPage.
        vm.updateAdditionalPage(1)
        val edit = state<EditAdditionalContent>()
        assertEquals(1, edit.pagerPage)
        vm.saveAdditionalContent(edit, edit.updatedAdditionalContent)
        val ov = saved { it.additionalContentTypeList == pages }
        assertEquals(pages, stored(ov).additionalContentTypeList)
        vm.editAdditionalContent(ov)
        state<EditAdditionalContent>().let { assertEquals(pages, it.updatedAdditionalContent); assertFalse(it.isShowFirstTimeDialog) }
    }

    @Test
    fun `C6 sponsor File uploads, URL keeps the image, None clears it, in Normal mode`() {
        val ev = open(AppMode.Normal)
        vm.editSponsors(ev)
        vm.saveSponsorContent(ImageType.File(png, "s.png"), state(), "https://sponsor.example")
        val up = saved { it.sponsorImageUrl != null }
        assertEquals("https://sponsor.example", up.yearData.sponsorClickUrl)
        // In Normal mode the stored sponsor image URL can be fetched, and it returns the uploaded
        // bytes.
        assertArrayEquals(png, URL(up.yearData.sponsorImageUrl).readBytes())
        vm.editSponsors(up)
        val edit = state<EditSponsor>()
        // Saving the editor's existing image with an empty click URL keeps the image and stores
        // the click URL as null.
        vm.saveSponsorContent(edit.sponsorImageUrl, edit, "")
        val kept = saved { it.sponsorClickUrl == null }
        assertEquals(up.yearData.sponsorImageUrl, kept.yearData.sponsorImageUrl)
        vm.editSponsors(kept)
        // None clears the image while the new click URL is still saved.
        vm.saveSponsorContent(ImageType.None, state(), "https://b.example")
        stored(saved { it.sponsorImageUrl == null }).let { assertNull(it.sponsorImageUrl); assertEquals("https://b.example", it.sponsorClickUrl) }
    }

    @Test
    fun `C7 draft preview and live app, single-stage warning seen once`() {
        val ev = open()
        vm.previewDraftApp(ev)
        assertFalse(state<PreviewDraftApp>().isSeenSingleStageWarning)
        // Previewing stores the event id in settings under activeEventSelectedKey.
        assertEquals(ev.eventReference.eventId, vm.settings.getStringOrNull("activeEventSelectedKey"))
        vm.hasSeenSingleStageWarning(state<PreviewDraftApp>())
        assertTrue(state<PreviewDraftApp>().isSeenSingleStageWarning)
        assertFalse(vm.isEventPublished(ev.loadedAccount, ev.yearData.eventId))
        // Publishes the event directly through the repository, so isEventPublished can be checked
        // for both states.
        val published = runBlocking {
            (vm.accountRepo.updateEvent(ev.loadedAccount, ev.eventReference.copy(isPublished = true), ev.yearData) as ResultOf.Success).result
        }
        assertTrue(vm.isEventPublished(published, ev.yearData.eventId))
        vm.openLiveApp(ev.copy(loadedAccount = published))
        // The warning flag set during preview is still set when the live app opens.
        assertTrue(state<OpenLiveApp>().isSeenSingleStageWarning)
    }

    @Test
    fun `C8 a stale save keeps the editor, stops processing and shows the changed dialog`() {
        val ev = open()
        vm.editAbout(ev)
        val edit = state<EditAbout>()
        // The same editor state is saved twice, so the second save is based on year data the first
        // save has already changed.
        vm.saveAbout(edit, "one")
        saved { it.about == "one" }
        vm.saveAbout(edit, "two")
        // After the stale save, the state returns to the unchanged editor, the exit dialog is
        // raised, and the store keeps "one".
        vm.accountUiStateFlow.await { it == edit }
        assertEquals(ExitDueToChangesState.Dialog, vm.exitEventDueToChangesFlow.value)
        assertEquals("one", stored(ev).about)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `C8 save is enabled only when valid, hidden while processing, back returns`() = runComposeUiTest {
        // Both are Compose states, so changing them recomposes the scaffold.
        var valid by mutableStateOf(false)
        var saving by mutableStateOf<ProcessingState>(ProcessingState.NotProcessing)
        // Records the order of clicks: s for save, b for back.
        var clicks = ""
        setContent {
            AccountSaveableScaffold(false, "T", saving, rememberScaffoldState(), object : DataValidityCheck() {
                override fun isSaveValid() = valid
            }, { clicks += "s" }, { clicks += "b" }) {}
        }
        onNodeWithText("Save").assertIsNotEnabled()
        valid = true
        onNodeWithText("Save").assertIsEnabled().performClick()
        saving = ProcessingState.Processing
        // While processing, the Save button is not shown at all.
        onNodeWithText("Save").assertDoesNotExist()
        onNodeWithContentDescription("Back").performClick()
        assertEquals("sb", clicks)
    }
}
