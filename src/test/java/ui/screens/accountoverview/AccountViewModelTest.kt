/*
 * Drives AccountViewModel through the account screens, using the app's Koin graph from AppTest.
 * Each test builds a view model in Normal or Demo mode, calls its actions and waits on
 * accountUiStateFlow for the expected state type. Calls made straight to the repositories through
 * ok play the part of changes written elsewhere, and also check what was stored. newAccount and
 * withEvent chain, so a test can start from an opened account or a loaded event.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.*
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.PlatformContext
import common.randomUUID
import data.account.ResultOf
import data.account.model.*
import data.publishedevents.PublishedEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import data.user.*
import di.AppMode
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.*
import myapplication.shared.generated.resources.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import testing.AppTest
import ui.screens.accountoverview.event.EventOverviewScreenMenu
import ui.screens.draftSchedule.editing.ImageType
import java.net.URI
import ui.screens.accountoverview.AccountUiState as S

class AccountViewModelTest : AppTest() {
    private fun vm(mode: AppMode = AppMode.Normal) = get<AccountViewModel> { parametersOf(mode, PlatformContext.INSTANCE) }
    /**
     * Creates a login for a fresh address first, so the view model is built with that user signed
     * in.
     */
    private fun signedIn(email: String = newEmail()) = runBlocking { get<UserRepositoryApi>().createLogin(email, "secret1") }.let { vm() }
    private val AccountViewModel.state get() = accountUiStateFlow.value
    /**
     * Waits up to ten seconds for a state of type T that also passes check, and returns it already
     * cast.
     */
    private inline fun <reified T> AccountViewModel.wait(crossinline check: (T) -> Boolean = { true }) = accountUiStateFlow.await { it is T && check(it) } as T
    /**
     * Runs a repository call and unwraps its success; any other ResultOf fails the cast, and with
     * it the test.
     */
    private fun <T> ok(call: suspend () -> ResultOf<T>) = (runBlocking { call() } as ResultOf.Success).result
    private val t = LocalDateTime(2030, 7, 4, 12, 0)
    private val end = LocalDateTime(2030, 7, 6, 23, 0)

    /**
     * Adds and saves an account from whatever state the view model holds, then waits until it
     * opens under that name.
     */
    private fun AccountViewModel.newAccount(name: String = "Fest"): S.AccountOpened {
        addNewAccount(state, null)
        saveNewAccount(state as S.AddNewAccount, name)
        return wait { it.loadedAccount.accountName == name }
    }

    /**
     * Adds an event with blank year data directly through the repository, then selects it as if it
     * had been chosen from the opened account.
     */
    private fun AccountViewModel.withEvent(): Pair<S.EventLoaded, EventReference> {
        val e = EventReference(randomUUID(), t, end, TimeZone.UTC, false)
        val a = ok { accountRepo.addEvent(newAccount().loadedAccount, e, YearData.createBlank()) }
        eventSelected(accountOpenedState(a, listOf(a), listOf()), a, listOf(a), e)
        return wait<S.EventLoaded> { it.yearData.eventId == e.eventId } to e
    }

    @Test
    fun `B2 demo welcome once, then no account, exit signs out`() = with(vm(AppMode.Demo)) {
        loadAccountList()
        assertTrue(wait<S.NoAccountFound>().isShowDemoDialog())
        demoDialogSeen(state as S.NoAccountFound)
        // A new demo view model no longer shows the welcome, so the seen flag outlives the
        // instance that set it.
        vm(AppMode.Demo).run { loadAccountList(); assertFalse(wait<S.NoAccountFound>().isShowDemoDialog()) }
        signOut()
        wait<S.SignedOut>()
        assertNull(userRepository.signedInUserId.value)
    }

    @Test
    fun `B3 add an account from the empty screen`() = with(signedIn()) {
        loadAccountList()
        addNewAccount(wait<S.NoAccountFound>(), null)
        saveNewAccount(state as S.AddNewAccount, " Fest ")
        val opened = wait<S.AccountOpened>()
        assertEquals("Fest", opened.loadedAccount.accountName)
        assertTrue(opened.accountUsers.single().run { isActiveUser() && role == AccountRole.Owner })
    }

    @Test
    fun `B4 account list, open one, multi-pane opens the active one`() = with(signedIn()) {
        newAccount("One"); newAccount("Two")
        loadAccountList()
        val list = wait<S.AccountListLoaded>().accountList
        assertEquals(setOf("One", "Two"), list.map { it.accountName }.toSet())
        openAccount(list[1], list)
        wait<S.AccountOpened> { it.loadedAccount == list[1] }
        // For each account x, the setting names x while sortedBy moves x to the end of the list,
        // because false sorts before true. The account that opens therefore comes from the
        // setting, not from its position in the list.
        list.forEach { x -> vm().run { settings.putString("activeAccount", x.accountId); showAccountList(list.sortedBy { it == x }); wait<S.AccountOpened> { it.loadedAccount == x } } }
    }

    @Test
    fun `B6 save details with banner upload, new social, published event`() = with(signedIn()) {
        val opened = newAccount()
        val id = opened.loadedAccount.accountId; val pub = get<PublishedEventRepositoryApi>()
        // A published event exists first, so the test can check that the save carries the new name
        // and socials into it too.
        ok { pub.savePublishedEvent(PublishedEvent(id, "e", "Fest", "fest", listOf(), "", "", "", "", listOf(), t.date, t.date, TimeZone.UTC, "", null, null, false, 1)) }
        editAccount(opened)
        val edit = state as S.EditAccount
        // newSocial b is appended after the existing a, and the banner is two bytes uploaded as
        // b.png.
        val data = edit.updatedFestivalAccountSpecificData.copy(festivalName = "New Fest", bannerImageType = ImageType.File(byteArrayOf(1, 2), "b.png"), socialList = listOf("a"), newSocial = "b")
        saveAccountDetails(edit, data)
        val saved = wait<S.AccountOpened>().loadedAccount
        assertEquals(listOf<Byte>(1, 2), URI(saved.bannerImageUrl).toURL().readBytes().toList())
        assertEquals(listOf("New Fest", "a", "b"), listOf(saved.accountName) + saved.socialList)
        assertEquals(saved, ok { accountRepo.getAccount(id) })
        ok { pub.getPublishedEvent(id) }!!.run { assertEquals(listOf("New Fest", "new fest", "a", "b"), listOf(accountName, festivalShortName) + socialList) }
    }

    @Test
    fun `saveAccountDetails, icon upload failing after the banner saves nothing`() = with(vm(AppMode.Demo)) {
        // The copy gives the account image URLs in memory only; the repository still holds the
        // account without them.
        val a = newAccount().loadedAccount.copy(bannerImageUrl = "file:/b.png", iconImageUrl = "file:/i.png")
        editAccount(accountOpenedState(a, listOf(a), listOf()))
        val edit = state as S.EditAccount
        // The icon's file name carries a NUL character, and the test expects this upload to fail
        // after the banner's.
        val bad = edit.updatedFestivalAccountSpecificData.copy(bannerImageType = ImageType.File(byteArrayOf(1), "b.png"), iconImageType = ImageType.File(byteArrayOf(1), "i.p\u0000g"))
        saveAccountDetails(edit, bad)
        wait<S.EditAccount> { it.processingState == ProcessingState.NotProcessing && errorMessageStateFlow.value != null }
        assertEquals(Res.string.error_uploading_image_message, errorMessageStateFlow.value!!.title)
        // The stored banner is still empty, so the banner uploaded before the failure was not
        // saved either.
        assertEquals("", ok { accountRepo.getAccount(a.accountId) }.bannerImageUrl)
        saveAccountDetails(edit, bad.copy(bannerImageType = ImageType.URL("file:/c.png"), iconImageType = ImageType.None))
        // A URL image type keeps the banner the account already had, b.png rather than c.png, and
        // None empties the icon.
        assertEquals(listOf("file:/b.png", ""), wait<S.AccountOpened>().loadedAccount.run { listOf(bannerImageUrl, iconImageUrl) })
    }

    @Test
    fun `B7 an added user gets the role's rights, the role table`() = with(signedIn()) {
        openManageUsers(newAccount())
        val other = newEmail()
        updateAccountUser(state as S.ManageAccountUsers, other, AccountRole.Messenger)
        wait<S.ManageAccountUsers> { it.accountUsers.any { u -> u.email == other && u.role == AccountRole.Messenger } }
        runBlocking { userRepository.signOut() }
        // Signed in as the added user, the account list opens that account directly, and the
        // active user is neither admin nor owner.
        signedIn(other).run { loadAccountList(); assertFalse(wait<S.AccountOpened>().accountUsers.single { it.isActiveUser() }.isAdminOrOwner()) }
        // There is one group per role in declaration order, with four flags each: admin or owner,
        // edit schedule, edit year data, message. The first two roles have every right, the third
        // edits but neither administers nor messages, and the last only messages.
        assertEquals("1111 1111 0110 0001", AccountRole.entries.joinToString(" ") { r ->
            AccountUsers("u", "e", r, "u").run { listOf(isAdminOrOwner(), canEditSchedule, canEditYearData, canMessage) }.joinToString("") { if (it) "1" else "0" }
        })
    }

    @Test
    fun `B7 in the demo a user is added, its role changed and removed, kept in the demo's data`() = with(vm(AppMode.Demo)) {
        openManageUsers(newAccount())
        val other = newEmail()
        updateAccountUser(state as S.ManageAccountUsers, other, AccountRole.Editor)
        val added = wait<S.ManageAccountUsers> { it.accountUsers.size == 2 }.accountUsers.single { it.email == other }
        // Passing the userId changes the existing user's role instead of adding a user, which is
        // why a single removal leaves one user.
        updateAccountUser(state as S.ManageAccountUsers, other, AccountRole.Messenger, added.userId)
        wait<S.ManageAccountUsers> { it.accountUsers.any { u -> u.email == other && u.role == AccountRole.Messenger } }
        removeAccountUser(state as S.ManageAccountUsers, added)
        assertEquals(listOf(DEMO_USER_EMAIL), wait<S.ManageAccountUsers> { it.accountUsers.size == 1 }.accountUsers.map { it.email })
    }

    @Test
    fun `B8 add an event, end before start shows the invalid-dates dialog`() = with(vm(AppMode.Demo)) {
        val opened = newAccount()
        addNewEvent(opened, opened.loadedAccount, opened.accountList)
        val zone = TimeZone.of("Asia/Tokyo")
        updateEventDates(state as S.AddNewEvent, t, end, zone)
        val dated = state as S.AddNewEvent
        // Saving with the end and start swapped flags the dates as invalid instead of saving them.
        saveEvent(dated, end, t)
        assertTrue((state as S.AddNewEvent).isChosenDatesInvalid())
        invalidDateDialogDismissed(state as S.AddNewEvent)
        assertEquals(dated, state)
        saveEvent(dated, t, end)
        val e = wait<S.AccountOpened> { it.loadedAccount.eventList.isNotEmpty() }.loadedAccount.eventList.single()
        assertEquals(listOf(t, end, zone), listOf(e.startDate, e.endDate, e.timeZoneId))
        // From July 4 12:00 to July 6 23:00, the event's year data gets one date on each of days
        // 4, 5 and 6.
        assertEquals(listOf(4, 5, 6), ok { accountRepo.getYearData("", e.eventId) }.dateList.map { it.day })
    }

    @Test
    fun `B9 selected event loads, its single-pane menu scrolls, refreshes on another save`() = with(vm(AppMode.Demo)) {
        val (loaded, e) = withEvent()
        assertEquals(e.eventId, settings.getString("activeEventSelectedKey", ""))
        @OptIn(ExperimentalTestApi::class)
        runComposeUiTest {
            // The Navigator is required because the menu reads LocalNavigator.currentOrThrow,
            // which throws outside a Navigator.
            setContent { Navigator(MenuScreen(this@with, loaded)) }
            onNodeWithText("Open Live App").performScrollTo().assertIsDisplayed()
        }
        // Once the screen has resumed, a year data change written through the repository shows up
        // in the loaded state.
        eventLoadedScreenResumed(loaded.loadedAccount.accountId, loaded.yearData)
        ok { accountRepo.updateYearData(loaded.loadedAccount, loaded.yearData.copy(about = "New")) }
        returnToAccountList(wait<S.EventLoaded> { it.yearData.about == "New" })
        // Going back from a loaded event marks the account state as having opened an event.
        assertTrue((state as S.AccountOpened).isEventOpenedOnce)
    }

    @Test
    fun `B10 snackbar cleared, event changed by another user opens the dialog`() = with(signedIn()) {
        showError(Res.string.error_generic_message, "E1")
        assertEquals(SnackbarMessage(Res.string.error_generic_message, "E1"), errorMessageStateFlow.value)
        clearSnackbarMessage()
        assertNull(errorMessageStateFlow.value)
        val (loaded, e) = withEvent()
        editEvent(loaded, loaded.loadedAccount, loaded.yearData, e, loaded.accountList)
        // This second write to the year data, between opening the editor and saving, stands for
        // another user's change.
        ok { accountRepo.updateYearData(loaded.loadedAccount, loaded.yearData.copy(about = "Other")) }
        saveEvent(state as S.EditEvent, t, LocalDateTime(2030, 7, 8, 0, 0))
        // Saving then opens the exit-due-to-changes dialog instead of saving, and the help calls
        // switch the flow between its states.
        exitEventDueToChangesFlow.await { it == ExitDueToChangesState.Dialog }
        showMultiUserHelpDialog()
        assertEquals(ExitDueToChangesState.ShowHelp, exitEventDueToChangesFlow.value)
        exitMultiUserHelpDialog()
        reloadAccountDueToChangesList()
        exitEventDueToChangesFlow.await { it == ExitDueToChangesState.None }
        // After the reload, the event still has its first dates, not the July 8 end from the
        // refused save.
        assertEquals(e, wait<S.AccountOpened>().loadedAccount.eventList.single())
    }

    @Test
    fun `refreshYearData replaces only the year data`() = with(vm(AppMode.Demo)) {
        val (e, ev) = withEvent()
        val y = e.yearData; val a = e.loadedAccount; val l = e.accountList; val u = e.accountUsers; val p = ProcessingState.Processing
        // Five state types that carry event data, each rebuilt around the same year data.
        listOf(e, S.EditAbout(y, ev, a, l, appMode, u, p), S.EditMap(y, ev, a, l, appMode, u, ImageType.URL("m"), p),
            S.EditEvent(y, ev, a, l, appMode, u, t, null, TimeZone.UTC, true, p), S.PreviewDraftApp(y, ev, a, l, appMode, u, true)).forEach { s ->
            val r = s.refreshYearData(y.copy(about = "New")) as EventLoadedData
            assertEquals(listOf(s::class, "New"), listOf(r::class, r.yearData.about))
            // Refreshing back with the old year data gives a state equal to the first, so no other
            // field was changed.
            assertEquals(s, r.refreshYearData(y))
        }
    }

    /** The event menu on its own, in a single pane too short for all its entries. */
    private class MenuScreen(val vm: AccountViewModel, val ui: S.EventLoaded) : Screen {
        @Composable
        override fun Content() = Box(Modifier.height(300.dp)) {
            EventOverviewScreenMenu(false, true, LocalNavigator.currentOrThrow, vm, ui, rememberScrollState(), rememberScaffoldState())
        }
    }
}
