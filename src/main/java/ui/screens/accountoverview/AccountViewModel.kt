/*
 * Keeps the organizer side's current screen in one StateFlow. Each public call takes the state the
 * screen showed and writes the next state, and repository work runs in viewModelScope. Settings
 * store the active account and event plus several once-only flags, so they survive restarts.
 * Opening an event cancels any year-data listener; the overview then calls
 * eventLoadedScreenResumed to start one. The listener, and saves that fail with
 * YearDataChangedException, both feed the "changed by another user" flow. While a save of this
 * instance's own data is running, isSavingYearData makes the listener ignore incoming versions.
 */
package ui.screens.accountoverview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cafe.adriel.voyager.core.model.ScreenModel
import com.russhwolf.settings.Settings
import common.ImageUploader
import common.randomUUID
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.YearDataChangedException
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.user.AccountRole
import data.user.AccountUsers
import data.user.UserRepositoryApi
import di.AppMode
import di.MultiLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_generic_message
import org.jetbrains.compose.resources.StringResource
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.scheduledNotifications.ScheduledNotificationsSubViewModel

/**
 * These settings keys are read back on later launches; renaming any of them loses the values
 * stored under the old key.
 */
private const val ACTIVE_ACCOUNT_KEY = "activeAccount"
private const val ACTIVE_EVENT_KEY = "activeEventSelectedKey"
private const val EVENT_OPENED_ONCE_KEY = "eventOpenedOnce"
private const val MENU_OPENED_ONCE_KEY = "menuOpenedOnce"
private const val DEMO_DIALOG_SEEN_KEY = "demoDialogSeen"

/**
 * The organizer side's state holder: which account/event screen shows, and the operations on them.
 * Editors add their operations as extension functions in their own files.
 */
class AccountViewModel(
    val appMode: AppMode,
    val userRepository: UserRepositoryApi,
    val accountRepo: AccountRepositoryApi,
    val artistRepository: ArtistRepositoryApi,
    val publishedEventRepository: PublishedEventRepositoryApi,
    val settings: Settings,
    val logger: MultiLogger,
    val imageUploader: ImageUploader,
    val scheduledNotificationsSubViewModel: ScheduledNotificationsSubViewModel,
) : ViewModel(), ScreenModel {
    // The demo needs no login; a signed-in organizer starts at the account list loader.
    val _accountUiStateFlow = MutableStateFlow<AccountUiState>(
        if (appMode is AppMode.Normal && userRepository.signedInUserId.value == null) AccountUiState.SignedOut
        else AccountUiState.SignedIn
    )
    /**
     * Screens read the state here; only the view model and the editor extensions write through the
     * underscore property.
     */
    val accountUiStateFlow: StateFlow<AccountUiState> = _accountUiStateFlow

    /**
     * Null means no snackbar; clearSnackbarMessage puts it back to null once the message has been
     * shown.
     */
    val _errorMessageStateFlow = MutableStateFlow<SnackbarMessage?>(null)
    val errorMessageStateFlow: StateFlow<SnackbarMessage?> = _errorMessageStateFlow

    /**
     * This flow is separate from the screen state, so the dialog can cover any event screen
     * without replacing it.
     */
    private val _exitEventDueToChangesFlow = MutableStateFlow<ExitDueToChangesState>(ExitDueToChangesState.None)
    val exitEventDueToChangesFlow: StateFlow<ExitDueToChangesState> = _exitEventDueToChangesFlow

    /** Listens to the opened event's year data while an event is loaded. */
    private var yearDataListenerJob: Job? = null

    /** Set while this view model saves year data, so its own save is not taken for another user's. */
    private var isSavingYearData = false

    /**
     * Called when the ScreenModel is disposed, so an open event's listener does not keep
     * collecting.
     */
    override fun onDispose() = cancelYearDataListener()

    /** Loads the organizer's accounts: none, one (opened) or several (listed). */
    fun loadAccountList() {
        viewModelScope.launch {
            // A failure replaces the whole screen with ErrorScreen; a success goes through the
            // size rules in showAccounts.
            when (val result = accountRepo.getAccountList()) {
                is ResultOf.Failure -> _accountUiStateFlow.value = AccountUiState.ErrorScreen(result.exception)
                is ResultOf.Success -> showAccounts(result.result)
            }
        }
    }

    /**
     * For example, an empty list shows NoAccountFound, [A] opens A directly, and [A, B] shows the
     * list.
     */
    private suspend fun showAccounts(accountList: List<Account>) {
        when (accountList.size) {
            0 -> _accountUiStateFlow.value =
                AccountUiState.NoAccountFound(appMode, settings.getBoolean(DEMO_DIALOG_SEEN_KEY, false))
            // This suspends until the account's users are read, then writes AccountOpened.
            1 -> loadAccount(accountList.first(), accountList)
            else -> _accountUiStateFlow.value = AccountUiState.AccountListLoaded(appMode, accountList)
        }
    }

    /**
     * The load suspends on repository calls, so it runs in a coroutine launched here.
     */
    fun openAccount(account: Account, accountList: List<Account>) {
        viewModelScope.launch { loadAccount(account, accountList) }
    }

    /** Opens the account with its users, whose roles decide what the signed-in organizer may do. */
    private suspend fun loadAccount(account: Account, accountList: List<Account>) {
        // Any listener from a previously opened event stops before the account screen replaces the
        // event state.
        cancelYearDataListener()
        // Stored so that showAccountList can reopen this account later.
        settings.putString(ACTIVE_ACCOUNT_KEY, account.accountId)
        // If the users cannot be read, the account still opens, but with an empty user list and
        // the error snackbar.
        val accountUsers = when (val result = accountRepo.getAccountUsers(account.accountId)) {
            is ResultOf.Failure -> {
                logger.e("getAccountUsers error", result.exception)
                showError(Res.string.error_generic_message)
                emptyList()
            }
            is ResultOf.Success -> result.result
        }
        _accountUiStateFlow.value = accountOpenedState(account, accountList, accountUsers)
    }

    /**
     * The once flags come from settings at each call, so a rebuilt state carries their latest
     * values.
     */
    internal fun accountOpenedState(account: Account, accountList: List<Account>, accountUsers: List<AccountUsers>) =
        AccountUiState.AccountOpened(
            appMode = appMode,
            loadedAccount = account,
            accountList = accountList,
            accountUsers = accountUsers,
            isMenuOpenedOnce = settings.getBoolean(MENU_OPENED_ONCE_KEY, false),
            isEventOpenedOnce = settings.getBoolean(EVENT_OPENED_ONCE_KEY, false),
        )

    /** The multi-pane layout lists the accounts beside the detail, so the last active one opens. */
    fun showAccountList(accountList: List<Account>) {
        // A missing or unknown stored id falls back to the first account in the list.
        val activeAccountId = settings.getStringOrNull(ACTIVE_ACCOUNT_KEY)
        openAccount(accountList.find { it.accountId == activeAccountId } ?: accountList.first(), accountList)
    }

    /**
     * The listener stops first, so no year-data update can arrive for an event that is no longer
     * shown.
     */
    fun returnToAccountList(uiState: EventLoadedData) {
        cancelYearDataListener()
        _accountUiStateFlow.value = accountOpenedState(uiState.loadedAccount, uiState.accountList, uiState.accountUsers)
    }

    /**
     * Opened from NoAccountFound, which is not AccountManagement, the list is empty and
     * loadedAccount is null.
     */
    fun addNewAccount(uiState: AccountUiState, loadedAccount: Account?) {
        _accountUiStateFlow.value = AccountUiState.AddNewAccount(
            appMode = appMode,
            accountList = (uiState as? AccountManagement)?.accountList ?: emptyList(),
            loadedAccount = loadedAccount,
        )
    }

    /**
     * With no previous account, showAccounts applies its size rules; for example, an empty list
     * returns to NoAccountFound.
     */
    fun exitAddNewAccount(uiState: AccountUiState.AddNewAccount) {
        viewModelScope.launch {
            uiState.loadedAccount?.let { loadAccount(it, uiState.accountList) } ?: showAccounts(uiState.accountList)
        }
    }

    fun saveNewAccount(uiState: AccountUiState.AddNewAccount, accountName: String) {
        viewModelScope.launch {
            // The Processing copy shows progress; on failure the original state, with
            // NotProcessing, is written back.
            _accountUiStateFlow.value = uiState.copy(processingState = ProcessingState.Processing)
            // The new account gets a fresh random id and the trimmed name; for example, "  Fest "
            // is saved as "Fest".
            val account = Account(randomUUID(), accountName.trim())
            // On success, the saved account is appended to the existing list and opened, which
            // also reads its users.
            when (val result = accountRepo.addAccount(account)) {
                is ResultOf.Failure -> {
                    logger.e("addAccount error", result.exception)
                    showError(Res.string.error_generic_message)
                    _accountUiStateFlow.value = uiState
                }
                is ResultOf.Success -> loadAccount(result.result, uiState.accountList + result.result)
            }
        }
    }

    /**
     * Reached from the account screen; exitEditAccount returns there.
     */
    fun editAccount(uiState: AccountUiState.AccountOpened) {
        _accountUiStateFlow.value = AccountUiState.EditAccount(
            uiState.appMode, uiState.loadedAccount, uiState.accountList, uiState.accountUsers,
            uiState.loadedAccount.toEditableData(),
        )
    }

    /**
     * Reached from an event screen; the event fields are kept so the editor can return to that
     * event.
     */
    fun editAccount(uiState: EventLoadedData) {
        _accountUiStateFlow.value = AccountUiState.EditAccountFromEvent(
            uiState.yearData, uiState.eventReference, uiState.loadedAccount, uiState.accountList, uiState.appMode,
            uiState.accountUsers, uiState.loadedAccount.toEditableData(),
        )
    }

    /**
     * newSocial keeps its default, so the editor starts with no half-typed social entry.
     */
    private fun Account.toEditableData() = FestivalAccountEditableData(
        festivalName = accountName,
        websiteUrl = websiteUrl,
        storeUrl = storeUrl,
        supportEmail = supportEmail,
        bannerImageType = ImageType.from(bannerImageUrl, null),
        iconImageType = ImageType.from(iconImageUrl, null),
        socialList = socialList,
    )

    /**
     * Only the draft changes; nothing reaches the repository here.
     */
    fun updateAccountDetails(uiState: AccountUiState.EditAccount, accountData: FestivalAccountEditableData) {
        _accountUiStateFlow.value = uiState.copy(updatedFestivalAccountSpecificData = accountData)
    }

    fun updateAccountDetails(uiState: AccountUiState.EditAccountFromEvent, accountData: FestivalAccountEditableData) {
        _accountUiStateFlow.value = uiState.copy(updatedFestivalAccountSpecificData = accountData)
    }

    /**
     * The draft is dropped and the account screen is rebuilt from the unchanged loaded account.
     */
    fun exitEditAccount(uiState: AccountUiState.EditAccount) {
        _accountUiStateFlow.value = accountOpenedState(uiState.loadedAccount, uiState.accountList, uiState.accountUsers)
    }

    /**
     * The current users are carried over, so the manage screen shows them without another read.
     */
    fun openManageUsers(uiState: AccountUiState.AccountOpened) {
        _accountUiStateFlow.value = AccountUiState.ManageAccountUsers(
            uiState.appMode, uiState.loadedAccount, uiState.accountList, uiState.accountUsers
        )
    }

    fun exitManageUsers(uiState: AccountUiState.ManageAccountUsers) {
        _accountUiStateFlow.value = accountOpenedState(uiState.loadedAccount, uiState.accountList, uiState.accountUsers)
    }

    /** Adds a user by e-mail (blank userId), or changes the role of a listed one. */
    fun updateAccountUser(uiState: AccountUiState.ManageAccountUsers, email: String, role: AccountRole, userId: String = "") {
        // The signed-in user's id, or an empty string when none is signed in, fills the last field
        // of the record sent.
        changeAccountUsers(uiState) {
            accountRepo.updateAccountUser(
                uiState.loadedAccount.accountId,
                AccountUsers(userId, email.trim(), role, userRepository.signedInUserId.value.orEmpty())
            )
        }
    }

    fun removeAccountUser(uiState: AccountUiState.ManageAccountUsers, accountUser: AccountUsers) {
        changeAccountUsers(uiState) { accountRepo.removeAccountUser(uiState.loadedAccount.accountId, accountUser) }
    }

    /**
     * After a successful change, the users are read again, so the screen shows the repository's
     * list rather than a locally patched one.
     */
    private fun changeAccountUsers(uiState: AccountUiState.ManageAccountUsers, change: suspend () -> ResultOf<Unit>) {
        viewModelScope.launch {
            // If the change fails, the re-read is skipped; either failure is logged, shown in the
            // snackbar, and leaves the screen state unchanged.
            val result = change().let { if (it is ResultOf.Failure) it else accountRepo.getAccountUsers(uiState.loadedAccount.accountId) }
            when (result) {
                is ResultOf.Failure -> {
                    logger.e("account users error", result.exception)
                    showError(Res.string.error_generic_message)
                }
                is ResultOf.Success -> _accountUiStateFlow.value = uiState.copy(accountUsers = result.result)
            }
        }
    }

    /**
     * The account and list come as arguments; only the users are taken from the state.
     */
    fun addNewEvent(uiState: AccountUiState.AccountOpened, loadedAccount: Account, accountList: List<Account>) {
        _accountUiStateFlow.value = AccountUiState.AddNewEvent(
            appMode = appMode,
            loadedAccount = loadedAccount,
            accountList = accountList,
            accountUsers = uiState.accountUsers,
            startDate = null,
            endDate = null,
            timeZone = TimeZone.currentSystemDefault(),
        )
    }

    /**
     * Cancelling returns to the account screen, with the flags read again from settings.
     */
    fun exitAddNewEvent(uiState: AccountUiState.AddNewEvent) {
        _accountUiStateFlow.value = accountOpenedState(uiState.loadedAccount, uiState.accountList, uiState.accountUsers)
    }

    /**
     * The editor starts with the event's stored dates and zone as its draft.
     */
    fun editEvent(
        uiState: EventLoadedData,
        loadedAccount: Account,
        yearData: YearData,
        eventReference: EventReference,
        accountList: List<Account>,
    ) {
        _accountUiStateFlow.value = AccountUiState.EditEvent(
            yearData = yearData,
            eventReference = eventReference,
            loadedAccount = loadedAccount,
            accountList = accountList,
            appMode = appMode,
            accountUsers = uiState.accountUsers,
            startDate = eventReference.startDate,
            endDate = eventReference.endDate,
            timeZone = eventReference.timeZoneId,
        )
    }

    /**
     * The state passed in is copied, so the dates and zone change while isInvalidDates and
     * processingState keep their values.
     */
    fun updateEventDates(uiState: AddEditEventType, startDate: LocalDateTime?, endDate: LocalDateTime?, timeZone: TimeZone) {
        _accountUiStateFlow.value = uiState.changed(startDate, endDate, timeZone)
    }

    fun invalidDateDialogDismissed(uiState: AddEditEventType) {
        _accountUiStateFlow.value = uiState.changed(isInvalidDates = false)
    }

    /**
     * Each parameter defaults to the receiver's own value, so callers name only the fields they
     * change.
     */
    private fun AddEditEventType.changed(
        startDate: LocalDateTime? = this.startDate,
        endDate: LocalDateTime? = this.endDate,
        timeZone: TimeZone = this.timeZone,
        isInvalidDates: Boolean = this.isInvalidDates,
        processingState: ProcessingState = this.processingState,
    ): AccountUiState = when (this) {
        is AccountUiState.AddNewEvent -> copy(startDate = startDate, endDate = endDate, timeZone = timeZone, isInvalidDates = isInvalidDates, processingState = processingState)
        is AccountUiState.EditEvent -> copy(startDate = startDate, endDate = endDate, timeZone = timeZone, isInvalidDates = isInvalidDates, processingState = processingState)
    }

    /**
     * Saves a new event, or an edited event's dates and zone (the repository derives the festival
     * days from them). An end not after the start is refused with the invalid-dates dialog.
     */
    fun saveEvent(uiState: AddEditEventType, startDate: LocalDateTime, endDate: LocalDateTime) {
        // For example, a start and end of 10:00 on the same day are refused; the method returns
        // before any coroutine starts or Processing is shown.
        if (endDate <= startDate) {
            _accountUiStateFlow.value = uiState.changed(isInvalidDates = true)
            return
        }
        viewModelScope.launch {
            _accountUiStateFlow.value = uiState.changed(processingState = ProcessingState.Processing)
            // Set before the repository call, so the listener ignores the version this save itself
            // produces.
            isSavingYearData = true
            val result = when (uiState) {
                is AccountUiState.AddNewEvent -> addEvent(uiState, EventReference(randomUUID(), startDate, endDate, uiState.timeZone, false))
                is AccountUiState.EditEvent -> updateEvent(
                    uiState, uiState.eventReference.copy(startDate = startDate, endDate = endDate, timeZoneId = uiState.timeZone)
                )
            }
            // Cleared once the save returns and before the new state is written, whatever the
            // result.
            isSavingYearData = false
            when (result) {
                is ResultOf.Failure -> {
                    logger.e("saveEvent error", result.exception)
                    // A version conflict opens the dialog; any other error shows the snackbar.
                    yearDataSaveFailed(result.exception)
                    // After a failure, the draft dates stay as chosen and only the spinner is
                    // cleared.
                    _accountUiStateFlow.value = uiState.changed(processingState = ProcessingState.NotProcessing)
                }
                is ResultOf.Success -> _accountUiStateFlow.value = result.result
            }
        }
    }

    /**
     * A new event starts with blank year data; on success the returned account replaces its old
     * copy in the list and the account screen opens.
     */
    private suspend fun addEvent(uiState: AccountUiState.AddNewEvent, eventReference: EventReference): ResultOf<AccountUiState> =
        when (val result = accountRepo.addEvent(uiState.loadedAccount, eventReference, YearData.createBlank())) {
            is ResultOf.Failure -> result
            is ResultOf.Success -> ResultOf.Success(
                accountOpenedState(result.result, uiState.accountList.withAccount(result.result), uiState.accountUsers)
            )
        }

    /**
     * Returns the overview state for the edited event, or the first failure from either repository
     * call.
     */
    private suspend fun updateEvent(uiState: AccountUiState.EditEvent, eventReference: EventReference): ResultOf<AccountUiState> {
        // A failed update returns right away, without reading the year data.
        val account = when (val result = accountRepo.updateEvent(uiState.loadedAccount, eventReference, uiState.yearData)) {
            is ResultOf.Failure -> return result
            is ResultOf.Success -> result.result
        }
        // The saved year data carries the days and the version the next save builds on.
        return when (val saved = accountRepo.getYearData(account.accountId, eventReference.eventId)) {
            is ResultOf.Failure -> saved
            is ResultOf.Success -> ResultOf.Success(
                AccountUiState.EventLoaded(saved.result, eventReference, account, uiState.accountList.withAccount(account), appMode, uiState.accountUsers)
            )
        }
    }

    /** Opens the event: its year data is loaded, then EventLoaded shows it and listens to changes. */
    fun eventSelected(
        uiState: AccountUiState.AccountOpened,
        loadedAccount: Account,
        accountList: List<Account>,
        eventReference: EventReference,
    ) {
        // Any earlier listener stops; the overview starts a new one when it resumes.
        cancelYearDataListener()
        // These values are stored before the load, so they are kept even if reading the year data
        // fails.
        settings.putBoolean(EVENT_OPENED_ONCE_KEY, true)
        settings.putString(ACTIVE_ACCOUNT_KEY, loadedAccount.accountId)
        settings.putString(ACTIVE_EVENT_KEY, eventReference.eventId)
        viewModelScope.launch {
            // On failure, the screen stays on the account with the snackbar shown.
            when (val result = accountRepo.getYearData(loadedAccount.accountId, eventReference.eventId)) {
                is ResultOf.Failure -> {
                    logger.e("eventSelected error", result.exception)
                    showError(Res.string.error_generic_message)
                }
                is ResultOf.Success -> _accountUiStateFlow.value = AccountUiState.EventLoaded(
                    result.result, eventReference, loadedAccount, accountList, appMode, uiState.accountUsers
                )
            }
        }
    }

    /**
     * The event overview came (back) into view: the year data is read again, since the schedule
     * editor may have changed it while the listener was off, and the listener starts.
     */
    fun eventLoadedScreenResumed(accountId: String, yearData: YearData) {
        // Only one listener runs at a time; a resume while the job is still active changes
        // nothing.
        if (yearDataListenerJob?.isActive == true) return
        yearDataListenerJob = viewModelScope.launch {
            // A failed first read is only logged; observation still starts after it.
            when (val result = accountRepo.getYearData(accountId, yearData.eventId)) {
                is ResultOf.Failure -> logger.e("eventLoadedScreenResumed error", result.exception)
                is ResultOf.Success -> yearDataChanged(result.result)
            }
            // Collection runs until cancelYearDataListener cancels the job.
            accountRepo.observeYearData(accountId, yearData.eventId).collect { yearDataChanged(it) }
        }
    }

    /**
     * A newer version of the shown event: a screen that edits what changed gets the "changed by
     * another user" dialog, every other screen just shows the new year data.
     */
    private fun yearDataChanged(newYearData: YearData) {
        // The current state is read at the moment each version arrives, not when the listener was
        // started.
        val uiState = _accountUiStateFlow.value
        // Ignored when this instance is saving, when no event is shown, when the version is for
        // another event, or when it is not newer; for example, shown version 5 ignores 5 and acts
        // on 6.
        if (isSavingYearData || uiState !is EventLoadedData || uiState.yearData.eventId != newYearData.eventId ||
            uiState.yearData.version >= newYearData.version
        ) return
        // Only the open screen knows which fields it edits, so it decides between showing the
        // dialog and refreshing.
        if (uiState.isDifferentYearDataForScreenBeingViewed(newYearData)) {
            _exitEventDueToChangesFlow.value = ExitDueToChangesState.Dialog
        } else {
            _accountUiStateFlow.value = uiState.refreshYearData(newYearData)
        }
    }

    /**
     * Nulling the job lets eventLoadedScreenResumed start a new one afterwards.
     */
    fun cancelYearDataListener() {
        yearDataListenerJob?.cancel()
        yearDataListenerJob = null
    }

    fun showMultiUserHelpDialog() {
        _exitEventDueToChangesFlow.value = ExitDueToChangesState.ShowHelp
    }

    /**
     * Closing help returns to the dialog rather than dismissing it.
     */
    fun exitMultiUserHelpDialog() {
        _exitEventDueToChangesFlow.value = ExitDueToChangesState.Dialog
    }

    /** "Exit anyway": the account list is read again and the account reopened, edits dropped. */
    fun reloadAccountDueToChangesList() {
        // The id is read before the reload; if no event state is shown, it is null, so no account
        // matches and showAccounts decides what to show.
        val accountId = (_accountUiStateFlow.value as? EventLoadedData)?.loadedAccount?.accountId
        // Processing lets the dialog show progress while the account list is read again.
        _exitEventDueToChangesFlow.value = ExitDueToChangesState.Processing
        cancelYearDataListener()
        viewModelScope.launch {
            when (val result = accountRepo.getAccountList()) {
                is ResultOf.Failure -> _accountUiStateFlow.value = AccountUiState.ErrorScreen(result.exception)
                is ResultOf.Success -> result.result.find { it.accountId == accountId }
                    ?.let { loadAccount(it, result.result) } ?: showAccounts(result.result)
            }
            // Reset after either outcome, so the dialog never stays on Processing.
            _exitEventDueToChangesFlow.value = ExitDueToChangesState.None
        }
    }

    /**
     * Saved in settings, so the demo dialog is not shown again on later launches.
     */
    fun demoDialogSeen(uiState: AccountUiState.NoAccountFound) {
        settings.putBoolean(DEMO_DIALOG_SEEN_KEY, true)
        _accountUiStateFlow.value = uiState.copy(isDemoDialogSeen = true)
    }

    /**
     * This stores the flag and then rebuilds the state from it, as if the menu had been opened and
     * closed.
     */
    fun menuOpenedOnce(uiState: AccountUiState.AccountOpened) {
        drawerOpened(uiState)
        drawerClosed(uiState)
    }

    /** Remembers that the menu was opened; the menu icon stops wiggling once the drawer closes. */
    fun drawerOpened(uiState: AccountUiState.AccountOpened) {
        settings.putBoolean(MENU_OPENED_ONCE_KEY, true)
    }

    /**
     * The state passed in is copied, not the current one, which is why AccountDrawer calls this
     * before any action that replaces the state.
     */
    fun drawerClosed(uiState: AccountUiState.AccountOpened) {
        _accountUiStateFlow.value = uiState.copy(isMenuOpenedOnce = settings.getBoolean(MENU_OPENED_ONCE_KEY, false))
    }

    /**
     * The listener stops before the repository sign-out, and the screen switches only after that
     * call returns.
     */
    fun signOut() {
        viewModelScope.launch {
            cancelYearDataListener()
            userRepository.signOut()
            _accountUiStateFlow.value = AccountUiState.SignedOut
        }
    }

    /**
     * Clearing lets a later error with the same message show again.
     */
    fun clearSnackbarMessage() {
        _errorMessageStateFlow.value = null
    }

    /** What the snackbar shows beside the upload error: the uploader's reason. */
    fun getImageUploadErrorCode(exception: Exception): String = exception.message ?: exception::class.simpleName.orEmpty()

    /**
     * The editor's draft fields are dropped; the overview keeps the year data the editor held.
     */
    fun returnToOverview(uiState: EventLoadedData) {
        _accountUiStateFlow.value = AccountUiState.EventLoaded(
            yearData = uiState.yearData,
            eventReference = uiState.eventReference,
            loadedAccount = uiState.loadedAccount,
            accountList = uiState.accountList,
            appMode = uiState.appMode,
            accountUsers = uiState.accountUsers,
        )
    }

    /**
     * The format arguments are joined with spaces; for example, ("413", "large") becomes "413
     * large".
     */
    fun showError(message: StringResource, vararg formatArgs: String) {
        _errorMessageStateFlow.value = SnackbarMessage(message, formatArgs.joinToString(" "))
    }

    /**
     * Saves through the repository. A newer version saved by someone else opens the "event changed
     * by another user" dialog, any other failure the error snackbar; both then call onFailureHook.
     */
    suspend fun updateYearData(
        loadedAccount: Account,
        updatedYearData: YearData,
        onProcessingHook: suspend (ProcessingState) -> Unit,
        onFailureHook: suspend (Exception) -> Unit,
        onSuccessHook: suspend (YearData) -> Unit,
    ) {
        // The caller's processing hook runs before the save starts; this method never calls it
        // again, so the caller's own failure or success hook has to leave Processing.
        onProcessingHook(ProcessingState.Processing)
        // The flag covers only the repository call, so the listener ignores the echo of this save.
        isSavingYearData = true
        val result = accountRepo.updateYearData(loadedAccount, updatedYearData)
        isSavingYearData = false
        when (result) {
            is ResultOf.Success -> onSuccessHook(result.result)
            is ResultOf.Failure -> {
                // The dialog or snackbar is set before the caller's failure hook runs.
                yearDataSaveFailed(result.exception)
                onFailureHook(result.exception)
            }
        }
    }

    /**
     * Only YearDataChangedException is treated as a conflict with another user's save; every other
     * exception gets the generic message.
     */
    private fun yearDataSaveFailed(exception: Exception) {
        if (exception is YearDataChangedException) {
            _exitEventDueToChangesFlow.value = ExitDueToChangesState.Dialog
        } else {
            showError(Res.string.error_generic_message)
        }
    }

    /**
     * This is true only when an entry in the account's event list has this id and is marked as
     * published.
     */
    fun isEventPublished(account: Account, eventId: String): Boolean =
        account.eventList.any { it.eventId == eventId && it.isPublished }
}

/**
 * Replaces the entry whose accountId matches and keeps the order; for example, [A, B] with a new B
 * becomes [A, new B], and a list without a match comes back with the same entries.
 */
internal fun List<Account>.withAccount(account: Account) = map { if (it.accountId == account.accountId) account else it }
